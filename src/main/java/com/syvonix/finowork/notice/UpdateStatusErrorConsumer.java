/*
 * Logs a failed read-receipt request from the notice dialog with the tag "NoticeDialogFragment"
 * and the message "updateStatus". Its shared INSTANCE serves as that subscription's error
 * callback.
 */
package com.syvonix.finowork.notice;

import com.syvonix.finochat.utils.Log;

import kotlin.jvm.internal.Intrinsics;

final class UpdateStatusErrorConsumer<T> implements io.reactivex.functions.Consumer<Throwable> {

    public static final UpdateStatusErrorConsumer INSTANCE = new UpdateStatusErrorConsumer();

    UpdateStatusErrorConsumer() {
    }

    @Override
    public final void accept(Throwable error) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(error, "it");
        companion.e("NoticeDialogFragment", "updateStatus", error);
    }
}

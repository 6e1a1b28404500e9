/*
 * Logs a failed delay request from the notice dialog with the tag "NoticeDialogFragment" and the
 * message "delay". Its shared INSTANCE serves as that subscription's error callback.
 */
package com.syvonix.finowork.notice;

import com.syvonix.finochat.utils.Log;

import kotlin.jvm.internal.Intrinsics;

final class DelayErrorConsumer<T> implements io.reactivex.functions.Consumer<Throwable> {

    public static final DelayErrorConsumer INSTANCE = new DelayErrorConsumer();

    DelayErrorConsumer() {
    }

    @Override
    public final void accept(Throwable error) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(error, "it");
        companion.e("NoticeDialogFragment", "delay", error);
    }
}

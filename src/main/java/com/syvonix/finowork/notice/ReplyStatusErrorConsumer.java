/*
 * Logs a failed request to mark replies read, under the NoticeDetailViewModel tag with the message
 * updateReplyStatus. The error ends here and goes no further.
 */
package com.syvonix.finowork.notice;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ReplyStatusErrorConsumer<T> implements Consumer<Throwable> {
    public static final ReplyStatusErrorConsumer INSTANCE = new ReplyStatusErrorConsumer<>();

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        companion.e("NoticeDetailViewModel", "updateReplyStatus", it);
    }
}

/*
 * Logs an error from loading a notice's replies under the NoticeDetailViewModel tag with the
 * message loadreply; one shared instance is the error callback of loadReply2.
 */
package com.syvonix.finowork.notice;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class LoadReplyErrorConsumer<T> implements Consumer<Throwable> {
    public static final LoadReplyErrorConsumer INSTANCE = new LoadReplyErrorConsumer<>();

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        companion.e("NoticeDetailViewModel", "loadreply", it);
    }
}

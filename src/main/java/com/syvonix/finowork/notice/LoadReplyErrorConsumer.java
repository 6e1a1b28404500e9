package com.syvonix.finowork.notice;

import com.syvonix.finochat.utils.Log;

import n.b.k0.Consumer;

import r.e0.d.Intrinsics;

/**
 * Logs a failed reply load. Nothing is posted to replyData on error, so it keeps its last value.
 */
final class LoadReplyErrorConsumer<T> implements Consumer<Throwable> {
    public static final LoadReplyErrorConsumer INSTANCE = new LoadReplyErrorConsumer<>();

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        Intrinsics.a(it, "it");
        companion.e("NoticeDetailViewModel", "loadreply", it);
    }
}

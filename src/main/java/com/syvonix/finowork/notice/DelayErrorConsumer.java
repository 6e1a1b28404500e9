package com.syvonix.finowork.notice;

import com.syvonix.finochat.utils.Log;

import r.e0.d.l_2;

/**
 * Logs a failed delay request under the "NoticeDialogFragment" tag. Nothing is shown to the user.
 */
final class DelayErrorConsumer<T> implements n.b.k0.f_2<Throwable> {

    public static final DelayErrorConsumer INSTANCE = new DelayErrorConsumer();

    DelayErrorConsumer() {
    }

    @Override
    public final void accept(Throwable th) {
        Log.Companion companion = Log.Companion;
        l_2.a(th, "it");
        companion.e("NoticeDialogFragment", "delay", th);
    }
}

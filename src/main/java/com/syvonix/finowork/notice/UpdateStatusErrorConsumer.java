package com.syvonix.finowork.notice;

import com.syvonix.finochat.utils.Log;

import r.e0.d.l_2;

/**
 * Logs a failed status update under the "NoticeDialogFragment" tag. Nothing is shown to the user,
 * and the dialog stays open.
 */
final class UpdateStatusErrorConsumer<T> implements n.b.k0.f_2<Throwable> {

    public static final UpdateStatusErrorConsumer INSTANCE = new UpdateStatusErrorConsumer();

    UpdateStatusErrorConsumer() {
    }

    @Override
    public final void accept(Throwable th) {
        Log.Companion companion = Log.Companion;
        l_2.a(th, "it");
        companion.e("NoticeDialogFragment", "updateStatus", th);
    }
}

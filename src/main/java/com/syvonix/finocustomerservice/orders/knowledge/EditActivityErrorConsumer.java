package com.syvonix.finocustomerservice.orders.knowledge;

import com.syvonix.finochat.utils.Log;

import n.b.k0.Consumer;

import r.e0.d.Intrinsics;

/**
 * Logs only the localized message under the EditActivity tag, without the stack trace.
 */
final class EditActivityErrorConsumer<T> implements Consumer<Throwable> {
    public static final EditActivityErrorConsumer INSTANCE = new EditActivityErrorConsumer();

    public final void accept(Throwable it) {
        Log.Companion log = Log.Companion;
        Intrinsics.a(it, "it");
        String message = it.getLocalizedMessage();
        Intrinsics.a(message, "it.localizedMessage");
        log.e("EditActivity", message);
    }
}

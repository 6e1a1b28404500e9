/*
 * Error handler for the quick-reply delete request: it logs only the throwable's localized message
 * under the ConsultServiceImpl tag, without the stack trace.
 */
package com.syvonix.finocustomerservice.service.impl;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class DeleteErrorLogger<T> implements Consumer<Throwable> {
    public static final DeleteErrorLogger INSTANCE = new DeleteErrorLogger();

    DeleteErrorLogger() {
    }

    @Override
    public final void accept(Throwable error) {
        Log.Companion companion = Log.Companion;
        String localizedMessage = error.getLocalizedMessage();
        companion.e("ConsultServiceImpl", localizedMessage);
    }
}

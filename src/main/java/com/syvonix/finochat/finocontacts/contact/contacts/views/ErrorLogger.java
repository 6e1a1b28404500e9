/*
 * Error handler for local external-user searches; it prints each failure's stack trace and is
 * shared through one instance.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views;

import io.reactivex.functions.Consumer;

final class ErrorLogger<T> implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable it) {
        it.printStackTrace();
    }

    public static final ErrorLogger instance = new ErrorLogger();
}

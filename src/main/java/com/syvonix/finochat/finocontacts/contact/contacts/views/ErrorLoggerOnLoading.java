/*
 * Error handler for server staff searches; it only prints the failure's stack trace, so the screen
 * keeps whatever it showed before.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views;

import io.reactivex.functions.Consumer;

final class ErrorLoggerOnLoading<T> implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable it) {
        it.printStackTrace();
    }

    public static final ErrorLoggerOnLoading instance = new ErrorLoggerOnLoading();
}

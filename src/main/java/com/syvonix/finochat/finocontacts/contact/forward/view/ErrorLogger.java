/*
 * Logs a search error's localized message under the fixed "ForwardMultipleSearch" tag, through one
 * shared instance.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class ErrorLogger<T> implements Consumer<Throwable> {
    public static final ErrorLogger instance = new ErrorLogger<>();

    @Override
    public final void accept(Throwable throwable) {
        String localizedMessage = throwable.getLocalizedMessage();
        Log.Companion.e("ForwardMultipleSearch", localizedMessage);
    }
}

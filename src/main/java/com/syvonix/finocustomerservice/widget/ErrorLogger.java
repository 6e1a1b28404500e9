/*
 * Shared RxJava error consumer that logs a throwable's message, or an empty string when it has
 * none, under a fixed tag, then prints the stack trace.
 */
package com.syvonix.finocustomerservice.widget;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class ErrorLogger<T> implements Consumer<Throwable> {

    public static final ErrorLogger INSTANCE = new ErrorLogger<>();


    public final void accept(Throwable error) {
        Log.Companion log = Log.Companion;
        String tag = "FundsAccountActivity";
        String message = error.getMessage();
        if (message == null) {
            message = "";
        }

        log.e(tag, message);
        error.printStackTrace();
    }
}

package com.syvonix.finochatmessage.select.ui;

import n.b.k0.Consumer;

import org.gallarel.androidsdk.util.Log;

import r.e0.d.Intrinsics;

/**
 * Reports load failures from loadRooms as an error log entry under the fragment's tag, with the
 * error's localized message.
 */
final class ErrorLogger<T> implements Consumer<Throwable> {

    public static final ErrorLogger instance = new ErrorLogger();


    @Override
    public void accept(Throwable error) {
        Intrinsics.a(error, "it");
        Log.e("ChatSelectorFragment", error.getLocalizedMessage());
    }

    ErrorLogger() {
    }
}

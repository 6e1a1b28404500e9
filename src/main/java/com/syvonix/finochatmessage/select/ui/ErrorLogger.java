/*
 * Logs an Rx stream error's localized message under the ChatSelectorFragment tag; loadRooms uses
 * the shared instance as its error handler.
 */
package com.syvonix.finochatmessage.select.ui;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

import kotlin.jvm.internal.Intrinsics;

final class ErrorLogger<T> implements Consumer<Throwable> {

    public static final ErrorLogger instance = new ErrorLogger();


    @Override
    public void accept(Throwable error) {
        Intrinsics.checkExpressionValueIsNotNull(error, "it");
        Log.e("ChatSelectorFragment", error.getLocalizedMessage());
    }

    ErrorLogger() {
    }
}

/*
 * Error handler for runWhenConnected: logs the operation name and the exception's localized
 * message at error level, e.g. "capturePicture : <message>"; after an error the queued callback
 * does not run.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

final class LogErrorConsumer<T> implements Consumer<Throwable> {
    private final String name;

    LogErrorConsumer(String name) {
        this.name = name;
    }

    @Override
    public final void accept(Throwable th) {
        String name = this.name;
        Intrinsics.checkExpressionValueIsNotNull(th, "it");
        Log.e("FinAppAIDLRouter", name + " : " + th.getLocalizedMessage());
    }
}

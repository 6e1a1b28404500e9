/*
 * Error handler for preloadApplet's wait for the splash state: logs a fixed prefix and the
 * exception's localized message at error level, after which SplashRunnable does not run.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

final class SplashStateErrorConsumer<T> implements Consumer<Throwable> {
    public static final SplashStateErrorConsumer INSTANCE = new SplashStateErrorConsumer();

    SplashStateErrorConsumer() {
    }

    @Override
    public final void accept(Throwable th) {
        StringBuilder append = new StringBuilder()
                .append("splashToHome checking whether the process is in splash : ");
        Intrinsics.checkExpressionValueIsNotNull(th, "it");
        Log.e("FinAppAIDLRouter", append.append(th.getLocalizedMessage()).toString());
    }
}

/*
 * Error handler for preloadApplet's wait for a process to appear: logs a fixed prefix plus the
 * exception's localized message at error level, and SplashProcessRunnable then does not run.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

final class SplashErrorConsumer<T> implements Consumer<Throwable> {
    public static final SplashErrorConsumer INSTANCE = new SplashErrorConsumer();

    SplashErrorConsumer() {
    }

    @Override
    public final void accept(Throwable th) {
        StringBuilder append = new StringBuilder()
                .append("splashToHome checking whether the process is null : ");
        Intrinsics.checkExpressionValueIsNotNull(th, "it");
        Log.e("FinAppAIDLRouter", append.append(th.getLocalizedMessage()).toString());
    }
}

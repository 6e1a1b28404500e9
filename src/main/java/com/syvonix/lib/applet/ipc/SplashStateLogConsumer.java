/*
 * Per-tick logger for preloadApplet's splash-state wait: each of up to 50 ticks writes the same
 * debug line.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class SplashStateLogConsumer<T> implements Consumer<Long> {
    public static final SplashStateLogConsumer INSTANCE = new SplashStateLogConsumer();

    SplashStateLogConsumer() {
    }

    @Override
    public final void accept(Long l) {
        Log.d("FinAppAIDLRouter", "splashToHome checking whether the process is in splash...");
    }
}

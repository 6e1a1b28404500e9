/*
 * Per-tick logger for preloadApplet's wait for a process: each 100 ms tick writes one fixed debug
 * line.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class SplashLogConsumer<T> implements Consumer<Long> {
    public static final SplashLogConsumer INSTANCE = new SplashLogConsumer();

    SplashLogConsumer() {
    }

    @Override
    public final void accept(Long l) {
        Log.d("FinAppAIDLRouter", "splashToHome checking whether the process is null...");
    }
}

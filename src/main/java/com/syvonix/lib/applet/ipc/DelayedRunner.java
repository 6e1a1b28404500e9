/*
 * Success consumer for the retry timer. It ignores the timer value, reruns the stored
 * RemoteCallbacksRunner, and writes the debug line only if that rerun returns normally.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;

final class DelayedRunner<T> implements Consumer<Long> {
    final RemoteCallbacksRunner runner;

    DelayedRunner(RemoteCallbacksRunner runner) {
        this.runner = runner;
    }

    @Override
    public final void accept(Long delay) {
        this.runner.runCallbacks();
        FinAppTrace.d("Delay runRemoteCallbacks");
    }
}

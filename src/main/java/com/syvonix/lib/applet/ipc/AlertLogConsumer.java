/*
 * Per-tick handler for the runWithProcess wait: each 100 ms tick only writes a debug trace line,
 * and the tick value itself is ignored.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;

final class AlertLogConsumer<T> implements Consumer<Long> {
    public static final AlertLogConsumer INSTANCE = new AlertLogConsumer();

    AlertLogConsumer() {
    }

    @Override
    public final void accept(Long l) {
        FinAppTrace.d("FinAppAIDLRouter", "alert checking whether the process is null...");
    }
}

/*
 * Per-tick logger for runWhenConnected: each tick writes the operation name and the current
 * serviceConnected value, e.g. "closeApplet isServiceConnected : false", to the debug log.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class ConnectionLogConsumer<T> implements Consumer<Long> {
    private final String name;

    ConnectionLogConsumer(String name) {
        this.name = name;
    }

    @Override
    public final void accept(Long l) {
        StringBuilder append = new StringBuilder()
                .append(this.name).append(" isServiceConnected : ");
        boolean connected = FinAppAidlRouter.serviceConnected;
        Log.d("FinAppAIDLRouter", append.append(connected).toString());
    }
}

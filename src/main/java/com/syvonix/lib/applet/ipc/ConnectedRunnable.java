/*
 * Completion step of runWhenConnected: the stream also completes after its last tick without a
 * connection, so the flag is checked again and the callback runs only when connected.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;

final class ConnectedRunnable implements Action {
    private final Function0 callback;
    private final String name;

    ConnectedRunnable(String name, Function0 callback) {
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (FinAppAidlRouter.serviceConnected) {
            Log.d("FinAppAIDLRouter", this.name + " invoked");
            this.callback.invoke();
        }
    }
}

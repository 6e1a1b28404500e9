/*
 * Calls the stored callback's onFail when run, so a failure can be posted to the UI thread.
 */
package com.syvonix.lib.applet.api.image;

import com.syvonix.lib.applet.interfaces.ICallback;

final class FailCallbackRunnable implements Runnable {
    final ICallback callback;

    FailCallbackRunnable(ICallback callback) {
        this.callback = callback;
    }

    public final void run() {
        callback.onFail();
    }
}

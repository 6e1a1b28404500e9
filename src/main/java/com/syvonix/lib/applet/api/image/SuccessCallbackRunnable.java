/*
 * Passes a prepared JSON result to the callback's onSuccess when run. assembleChooseResult posts
 * it to the UI thread.
 */
package com.syvonix.lib.applet.api.image;

import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;

final class SuccessCallbackRunnable implements Runnable {
    final ICallback callback;
    final JSONObject result;

    SuccessCallbackRunnable(ICallback callback, JSONObject result) {
        this.callback = callback;
        this.result = result;
    }

    public final void run() {
        callback.onSuccess(result);
    }
}

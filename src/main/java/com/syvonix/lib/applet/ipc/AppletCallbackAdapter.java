/*
 * Adapts an SDK applet callback onto the cross-process IApiCallback. A success JSON object is sent
 * as its string form, or as null. Exceptions thrown while delivering success or failure are
 * printed and swallowed, while a RemoteException from onCancel propagates to the caller.
 */
package com.syvonix.lib.applet.ipc;

import android.os.RemoteException;

import com.syvonix.lib.applet.sdk.api.IAppletHandler;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class AppletCallbackAdapter implements IAppletHandler.IAppletCallback {

    final IApiCallback callback;

    AppletCallbackAdapter(IApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(@Nullable JSONObject json) {
        try {
            callback.onResult(json != null ? json.toString() : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        try {
            callback.onFailure();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() throws RemoteException {
        callback.onCancel();
    }
}

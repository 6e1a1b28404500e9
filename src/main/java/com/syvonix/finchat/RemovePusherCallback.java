/*
 * Adapts the REST client's ApiCallback for removing a pusher to the SDK's SimpleCallBack. Success
 * is passed through, and each failure kind becomes onError with a fixed code and the failure's
 * localized message, the same scheme the add-pusher adapter uses.
 */
package com.syvonix.finchat;

import com.syvonix.finochat.sdk.SimpleCallBack;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

public final class RemovePusherCallback implements ApiCallback<Void> {
    /**
     * A null wrapped callback makes every event a no-op.
     */
    final SimpleCallBack callback;

    RemovePusherCallback(SimpleCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(@Nullable Void result) {
        SimpleCallBack back = callback;
        if (callback != null) {
            back.onSuccess(result);
        }
    }

    @Override
    public void onMatrixError(@Nullable MatrixError error) {
        SimpleCallBack back = callback;
        if (callback != null) {
            // Matrix errors report 401 and network failures 400, and a null error or exception
            // still reports, with a null message.
            back.onError(401, error != null ? error.getLocalizedMessage() : null);
        }
    }

    @Override
    public void onNetworkError(@Nullable Exception e) {
        SimpleCallBack back = callback;
        if (callback != null) {
            back.onError(400, e != null ? e.getLocalizedMessage() : null);
        }
    }

    @Override
    public void onUnexpectedError(@Nullable Exception e) {
        SimpleCallBack back = callback;
        if (callback != null) {
            // Unexpected exceptions get 402, so each failure path is distinguishable by its code.
            back.onError(402, e != null ? e.getLocalizedMessage() : null);
        }
    }
}

package org.gallarel.androidsdk.rest.callback;

import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.Log;

/**
 * An ApiCallback whose failures go to the given failure callback, or are logged when none is given.
 */
public class SimpleApiCallback<T> implements ApiCallback<T> {
    private static final String LOG_TAG = "SimpleApiCallback";
    private final ApiFailureCallback mFailureCallback;

    public SimpleApiCallback() {
        mFailureCallback = null;
    }

    public SimpleApiCallback(ApiFailureCallback failureCallback) {
        mFailureCallback = failureCallback;
    }

    @Override
    public void onSuccess(T info) {
    }

    @Override
    public void onNetworkError(Exception e) {
        if (mFailureCallback != null) {
            mFailureCallback.onNetworkError(e);
        } else {
            Log.e(LOG_TAG, "Network error", e);
        }
    }

    @Override
    public void onMatrixError(MatrixError e) {
        if (mFailureCallback != null) {
            mFailureCallback.onMatrixError(e);
        } else {
            Log.e(LOG_TAG, "Matrix error: " + e);
        }
    }

    @Override
    public void onUnexpectedError(Exception e) {
        if (mFailureCallback != null) {
            mFailureCallback.onUnexpectedError(e);
        } else {
            Log.e(LOG_TAG, "Unexpected error", e);
        }
    }
}

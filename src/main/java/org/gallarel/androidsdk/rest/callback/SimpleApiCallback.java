package org.gallarel.androidsdk.rest.callback;

import android.app.Activity;
import android.widget.Toast;

import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.Log;

/**
 * An ApiCallback whose failures go to the given failure callback, or are shown in a toast on the
 * given activity, or else are logged.
 */
public class SimpleApiCallback<T> implements ApiCallback<T> {
    private static final String LOG_TAG = "SimpleApiCallback";
    private final ApiFailureCallback mFailureCallback;
    private final Activity mActivity;

    public SimpleApiCallback() {
        this((ApiFailureCallback) null);
    }

    public SimpleApiCallback(ApiFailureCallback failureCallback) {
        mFailureCallback = failureCallback;
        mActivity = null;
    }

    public SimpleApiCallback(Activity activity) {
        mFailureCallback = null;
        mActivity = activity;
    }

    private boolean toast(String message) {
        if (mActivity == null) {
            return false;
        }
        mActivity.runOnUiThread(() -> Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show());
        return true;
    }

    @Override
    public void onSuccess(T info) {
    }

    @Override
    public void onNetworkError(Exception e) {
        if (mFailureCallback != null) {
            mFailureCallback.onNetworkError(e);
        } else if (!toast(e.getLocalizedMessage())) {
            Log.e(LOG_TAG, "Network error", e);
        }
    }

    @Override
    public void onMatrixError(MatrixError e) {
        if (mFailureCallback != null) {
            mFailureCallback.onMatrixError(e);
        } else if (!toast(e.getLocalizedMessage())) {
            Log.e(LOG_TAG, "Matrix error: " + e);
        }
    }

    @Override
    public void onUnexpectedError(Exception e) {
        if (mFailureCallback != null) {
            mFailureCallback.onUnexpectedError(e);
        } else if (!toast(e.getLocalizedMessage())) {
            Log.e(LOG_TAG, "Unexpected error", e);
        }
    }
}

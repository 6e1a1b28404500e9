/*
 * Failure callback that only logs: network and unexpected errors get a prefixed message, Matrix
 * errors their localized message, all under one tag. None of the handlers rethrows or notifies
 * anyone else.
 */
package com.syvonix.finochat.repository.login.listeners;

import org.gallarel.androidsdk.rest.callback.ApiFailureCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.Log;

public class ErrorListener implements ApiFailureCallback {

    private static final String LOG_TAG = "ErrorListener";

    @Override
    public void onNetworkError(Exception e) {
        Log.e(LOG_TAG, "Network error: " + e.getMessage());
    }

    @Override
    public void onMatrixError(MatrixError e) {
        // No prefix here, so these lines are told apart only by the message text.
        Log.e(LOG_TAG, e.getLocalizedMessage());
    }

    @Override
    public void onUnexpectedError(Exception e) {
        Log.e(LOG_TAG, "Unexpected error: " + e.getMessage());
    }

    private void handleNetworkError(Exception e) {
        Log.e(LOG_TAG, e.getLocalizedMessage());
    }



}

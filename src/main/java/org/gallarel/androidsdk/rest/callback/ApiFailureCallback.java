package org.gallarel.androidsdk.rest.callback;

import org.gallarel.androidsdk.rest.model.MatrixError;

/** The three ways a request can fail. */
public interface ApiFailureCallback {
    void onNetworkError(Exception e);

    void onMatrixError(MatrixError e);

    void onUnexpectedError(Exception e);
}

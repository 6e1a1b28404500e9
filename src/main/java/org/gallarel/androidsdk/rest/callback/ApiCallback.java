package org.gallarel.androidsdk.rest.callback;

/** The outcome of an asynchronous request. */
public interface ApiCallback<T> extends ApiFailureCallback {
    void onSuccess(T info);
}

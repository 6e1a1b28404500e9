package com.syvonix.finochat.sdk;

/**
 * A FinoCallBack for callers that want only the result or the error: progress is ignored.
 */
public abstract class SimpleCallBack<T> implements FinoCallBack<T> {

    @Override
    public void onProgress(int status, String message) {
    }

    /** Callers that only want the result leave errors unhandled. */
    @Override
    public void onError(int code, String error) {
    }
}

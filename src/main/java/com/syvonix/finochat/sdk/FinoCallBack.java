package com.syvonix.finochat.sdk;

/**
 * Result of an SDK call: onSuccess with its result, onError with a code and message, onProgress
 * with a status and message while it runs.
 */
public interface FinoCallBack<T> {

    void onSuccess(T result);

    void onError(int code, String error);

    void onProgress(int status, String message);
}

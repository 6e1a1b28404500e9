package com.syvonix.lib.applet.interfaces;

/**
 * Outcome of a runtime task: a result, progress on the way, or an error code with its message.
 */
public interface FinCallback<T> {

    void onSuccess(T result);

    void onProgress(int progress, String msg);

    void onError(int errCode, String msg);
}

/*
 * Callback handed to FinAppClient.init by initFinApplet; it ignores every success, progress and
 * error report, so start-up outcomes are not acted on.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.lib.applet.interfaces.FinCallback;

import org.jetbrains.annotations.Nullable;

public final class NoopFinCallback implements FinCallback<Object> {
    NoopFinCallback() {
    }

    @Override
    public void onError(int code, @Nullable String message) {
    }

    @Override
    public void onProgress(int status, @Nullable String message) {
    }

    @Override
    public void onSuccess(@Nullable Object result) {
    }
}

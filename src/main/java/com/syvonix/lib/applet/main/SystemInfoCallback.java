/*
 * Logs, under the MeasureManager tag, the value returned after the system-info script runs; one
 * shared, stateless INSTANCE serves every call.
 */
package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.tencent.smtt.sdk.ValueCallback;

import org.jetbrains.annotations.Nullable;

final class SystemInfoCallback<T> implements ValueCallback<String> {
    public static final SystemInfoCallback INSTANCE = new SystemInfoCallback();

    @Override
    final public void onReceiveValue(@Nullable String value) {
        FinAppTrace.d("MeasureManager", "syncSystemInfo : " + value);
    }
}

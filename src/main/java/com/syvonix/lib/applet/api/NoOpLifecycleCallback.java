/*
 * Serves where a lifecycle listener is required but no reaction is wanted. It keeps no state, so a
 * single instance can receive events for any number of applets in any order.
 */
package com.syvonix.lib.applet.api;

import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

/**
 * Accepts lifecycle events for any appId and does nothing beyond passing appId to Intrinsics.checkParameterIsNotNull.
 */
public final class NoOpLifecycleCallback implements IAppletLifecycleCallback {

    @Override
    public void onPause(@NotNull String appId) {
        // A null appId throws here. The same null check is the only effect of each of the four
        // callbacks.
        Intrinsics.checkParameterIsNotNull(appId, "appId");
    }

    @Override
    public void onResume(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
    }

    @Override
    public void onStart(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
    }

    @Override
    public void onStop(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
    }
}

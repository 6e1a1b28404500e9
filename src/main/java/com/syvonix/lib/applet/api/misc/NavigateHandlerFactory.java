/*
 * Creates the AppletNavigateModuleHandler for NavigateApi's lazy holder. It keeps the activity and
 * ApiListener from NavigateApi's constructor until the first call needs a handler, and each invoke
 * builds a new handler.
 */
package com.syvonix.lib.applet.api.misc;

import android.app.Activity;

import com.syvonix.lib.applet.api.ApiListener;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NavigateHandlerFactory extends Lambda<AppletNavigateModuleHandler> implements Function0<AppletNavigateModuleHandler> {
    final Activity activity;
    final ApiListener apiListener;

    NavigateHandlerFactory(Activity activity, ApiListener apiListener) {
        super(0);
        this.activity = activity;
        this.apiListener = apiListener;
    }

    @Override
    @NotNull
    public final AppletNavigateModuleHandler invoke() {
        return new AppletNavigateModuleHandler(activity, apiListener);
    }
}

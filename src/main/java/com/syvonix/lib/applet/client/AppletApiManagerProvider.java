/*
 * Supplies the factory that FinAppClient's lazy appletApiManager delegate calls on first access.
 * Each invoke builds a new AppletApiManager, so the single shared instance comes from the lazy
 * holder calling it only once.
 */
package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.AppletApiManager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AppletApiManagerProvider extends Lambda<AppletApiManager> implements Function0<AppletApiManager> {
    public static final AppletApiManagerProvider INSTANCE = new AppletApiManagerProvider();

    AppletApiManagerProvider() {
        super(0);
    }

    @Override
    @NotNull
    public final AppletApiManager invoke() {
        return new AppletApiManager();
    }
}

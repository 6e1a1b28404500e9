/*
 * Defines a zero-argument function object that asks FinAppClient for its applet API manager each
 * time it is invoked. Its single stateless INSTANCE is handed to a lazy delegate, so the lookup
 * only runs if that lazy value is read.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AppletApiManagerGetter extends Lambda<IAppletApiManager> implements Function0<IAppletApiManager> {
    public static final AppletApiManagerGetter INSTANCE;

    @Override
    @NotNull
    public final IAppletApiManager invoke() {
        return FinAppClient.INSTANCE.getAppletApiManager();
    }

    AppletApiManagerGetter() {
        super(0);
    }

    static {
        AppletApiManagerGetter appletApiManagerGetter = new AppletApiManagerGetter();
        INSTANCE = appletApiManagerGetter;
    }
}

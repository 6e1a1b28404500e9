/*
 * Supplies the applet API manager from the FinAppClient singleton. AppletServiceImpl hands it to a
 * Kotlin lazy, so the lookup runs on first use rather than when the service is built.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AppletApiManagerSupplier extends Lambda<IAppletApiManager> implements Function0<IAppletApiManager> {
    public static final AppletApiManagerSupplier INSTANCE = new AppletApiManagerSupplier();

    AppletApiManagerSupplier() {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
    }

    @Override
    @NotNull
    public final IAppletApiManager invoke() {
        return FinAppClient.INSTANCE.getAppletApiManager();
    }
}

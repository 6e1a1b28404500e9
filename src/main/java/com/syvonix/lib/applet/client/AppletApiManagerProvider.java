package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.AppletApiManager;

import org.jetbrains.annotations.NotNull;

import r.e0.c.a;
import r.e0.d.m_2;

final class AppletApiManagerProvider extends m_2<AppletApiManager> implements a<AppletApiManager> {
    public static final AppletApiManagerProvider INSTANCE = new AppletApiManagerProvider();

    AppletApiManagerProvider() {
        super(0);
    }

    /**
     * Returns a new AppletApiManager on each call, and FinAppClient keeps the result in
     * appletApiManager$delegate.
     */
    @Override
    @NotNull
    public final AppletApiManager invoke() {
        return new AppletApiManager();
    }
}

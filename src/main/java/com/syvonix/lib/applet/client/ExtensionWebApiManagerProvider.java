package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.ExtensionWebApiManager;

import org.jetbrains.annotations.NotNull;

import r.e0.c.a;
import r.e0.d.m_2;

final class ExtensionWebApiManagerProvider extends m_2<ExtensionWebApiManager> implements a<ExtensionWebApiManager> {
    public static final ExtensionWebApiManagerProvider INSTANCE = new ExtensionWebApiManagerProvider();

    ExtensionWebApiManagerProvider() {
        super(0);
    }

    /**
     * Returns a new ExtensionWebApiManager on each call, and FinAppClient keeps the result in
     * extensionWebApiManager$delegate.
     */
    @Override
    @NotNull
    public final ExtensionWebApiManager invoke() {
        return new ExtensionWebApiManager();
    }
}

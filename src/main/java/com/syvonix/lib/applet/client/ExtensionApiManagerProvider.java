package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.ExtensionApiManager;

import org.jetbrains.annotations.NotNull;

import r.e0.c.a;
import r.e0.d.m_2;

final class ExtensionApiManagerProvider extends m_2<ExtensionApiManager> implements a<ExtensionApiManager> {
    public static final ExtensionApiManagerProvider INSTANCE = new ExtensionApiManagerProvider();

    ExtensionApiManagerProvider() {
        super(0);
    }

    /**
     * Returns a new ExtensionApiManager on each call, and FinAppClient keeps the result in
     * extensionApiManager$delegate.
     */
    @Override
    @NotNull
    public final ExtensionApiManager invoke() {
        return new ExtensionApiManager();
    }
}

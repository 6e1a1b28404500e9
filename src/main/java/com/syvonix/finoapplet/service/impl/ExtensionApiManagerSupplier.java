/*
 * Supplies the extension API manager from the FinAppClient singleton for the Kotlin lazy in
 * AppletServiceImpl, so each service instance looks it up once, on first use.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.sdk.api.IExtensionApiManager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ExtensionApiManagerSupplier extends Lambda<IExtensionApiManager> implements Function0<IExtensionApiManager> {
    public static final ExtensionApiManagerSupplier INSTANCE = new ExtensionApiManagerSupplier();

    ExtensionApiManagerSupplier() {
        // Arity 0 matches Function0's argument-free invoke.
        super(0);
    }

    @Override
    @NotNull
    public final IExtensionApiManager invoke() {
        return FinAppClient.INSTANCE.getExtensionApiManager();
    }
}

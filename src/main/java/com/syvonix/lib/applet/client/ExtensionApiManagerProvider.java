/*
 * Supplies the zero-argument factory behind FinAppClient's lazy extensionApiManager. Invoke
 * creates a new ExtensionApiManager on every call, so sharing one instance depends on the lazy
 * delegate calling it only once.
 */
package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.ExtensionApiManager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ExtensionApiManagerProvider extends Lambda<ExtensionApiManager> implements Function0<ExtensionApiManager> {
    public static final ExtensionApiManagerProvider INSTANCE = new ExtensionApiManagerProvider();

    ExtensionApiManagerProvider() {
        super(0);
    }

    @Override
    @NotNull
    public final ExtensionApiManager invoke() {
        return new ExtensionApiManager();
    }
}

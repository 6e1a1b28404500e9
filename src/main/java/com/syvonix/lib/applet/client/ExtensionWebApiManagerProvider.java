/*
 * Supplies the zero-argument factory behind FinAppClient's lazy extensionWebApiManager. Invoke
 * returns a new ExtensionWebApiManager on every call, and the lazy delegate keeps the first result
 * so getters share one instance.
 */
package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.ExtensionWebApiManager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ExtensionWebApiManagerProvider extends Lambda<ExtensionWebApiManager> implements Function0<ExtensionWebApiManager> {
    public static final ExtensionWebApiManagerProvider INSTANCE = new ExtensionWebApiManagerProvider();

    ExtensionWebApiManagerProvider() {
        super(0);
    }

    @Override
    @NotNull
    public final ExtensionWebApiManager invoke() {
        return new ExtensionWebApiManager();
    }
}

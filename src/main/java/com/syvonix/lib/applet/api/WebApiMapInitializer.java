/*
 * Supplies the factory that ExtensionWebApiManager's lazy holder calls once to create its empty
 * map of web APIs by name.
 */
package com.syvonix.lib.applet.api;

import com.syvonix.lib.applet.interfaces.IApi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WebApiMapInitializer extends Lambda<Map<String, IApi>> implements Function0<Map<String, IApi>> {
    public static final WebApiMapInitializer INSTANCE = new WebApiMapInitializer();

    WebApiMapInitializer() {
        super(0);
    }

    @NotNull
    @Override
    public final Map<String, IApi> invoke() {
        // Each call makes a new map. It is shared only because the lazy holder keeps the first
        // result.
        return new LinkedHashMap<>();
    }
}

/*
 * Supplies the factory that ExtensionApiManager's lazy holder calls on first access to build its
 * empty map of APIs by name.
 */
package com.syvonix.lib.applet.api;

import com.syvonix.lib.applet.interfaces.IApi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ApiMapInitializer extends Lambda<Map<String, IApi>> implements Function0<Map<String, IApi>> {
    public static final ApiMapInitializer INSTANCE = new ApiMapInitializer();

    ApiMapInitializer() {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
    }

    @NotNull
    @Override
    public final Map<String, IApi> invoke() {
        // LinkedHashMap keeps names in insertion order.
        return new LinkedHashMap<>();
    }
}

/*
 * Holds web APIs by name for the extension web layer, with the same rules as the native registry
 * but its own separate map. registerApi files an api under every non-blank name from apis(), then
 * calls onCreate, and unregisterApi deletes those names. WebApiMapInitializer creates the map
 * lazily on first use. getRegisteredApis hands back that same map object, not a snapshot. A name
 * reported by two apis ends up pointing at whichever api registered last.
 */
package com.syvonix.lib.applet.api;

import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.sdk.api.IExtensionWebApiManager;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class ExtensionWebApiManager implements IExtensionWebApiManager {

    static final KProperty[] apiMapProperties;
    // Registered web APIs keyed by API name, created on first access
    private final Lazy apiMapLazy = LazyKt.lazy(WebApiMapInitializer.INSTANCE);

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl apiMapReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ExtensionWebApiManager.class), "apiMap", "getApiMap()Ljava/util/Map;");
        Reflection.property1(apiMapReference);
        properties[0] = apiMapReference;
        apiMapProperties = properties;
    }

    @NotNull
    @Override
    public Map<String, IApi> getRegisteredApis() {
        return getApiMap();
    }

    private Map<String, IApi> getApiMap() {
        Lazy lazy = apiMapLazy;
        KProperty kProperty = apiMapProperties[0];
        // Returns one shared map: WebApiMapInitializer runs only on the first call.
        return (Map<String, IApi>) lazy.getValue();
    }

    @Override
    public void registerApi(@NotNull IApi api) {
        Intrinsics.checkParameterIsNotNull(api, "api");
        String[] apis = api.apis();
        // With no names reported, nothing is stored and onCreate is skipped.
        if (apis == null || apis.length == 0) {
            return;
        }
        boolean stored = false;
        for (String key : apis) {
            // Null names and names for which StringsKt.isBlank returns true are not stored and trigger
            // no onCreate.
            if (key == null || StringsKt.isBlank((CharSequence) key)) {
                continue;
            }
            // Overwrites any earlier api under the same key. For example, if apis A and B both
            // report "x", "x" ends up mapped to B.
            getApiMap().put(key, api);
            stored = true;
        }
        // Called once when at least one name was stored.
        if (stored) {
            api.onCreate();
        }
    }

    @Override
    public void registerApis(@NotNull List<? extends IApi> apiList) {
        Intrinsics.checkParameterIsNotNull(apiList, "apiList");
        if (apiList.isEmpty()) {
            return;
        }
        for (IApi api : apiList) {
            registerApi(api);
        }
    }

    @Override
    public void unregisterApi(@NotNull IApi api) {
        Intrinsics.checkParameterIsNotNull(api, "api");
        // An empty registry ends the call before apis() is queried.
        if (getApiMap().isEmpty()) {
            return;
        }
        String[] apis = api.apis();
        if (apis == null || apis.length == 0) {
            return;
        }
        for (String key : apis) {
            // Deletes the key regardless of which api it currently maps to. The api gets no
            // callback here.
            getApiMap().remove(key);
        }
    }

    @Override
    public void unregisterApis(@NotNull List<? extends IApi> apiList) {
        Intrinsics.checkParameterIsNotNull(apiList, "apiList");
        // This early exit is tested once. After that, each unregisterApi call repeats its own
        // emptiness check.
        if (getApiMap().isEmpty()) {
            return;
        }
        for (IApi api : apiList) {
            unregisterApi(api);
        }
    }

}

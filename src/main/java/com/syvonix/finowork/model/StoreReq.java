/*
 * Takes four strings, bound to the Retrofit query names app_name, app_class, app_catalog and
 * app_version, and rejects a null in any of them.
 */
package com.syvonix.finowork.model;

import kotlin.jvm.internal.Intrinsics;

public final class StoreReq {

    public StoreReq(@org.jetbrains.annotations.NotNull()
                    @retrofit2.http.Query(value = "app_name")
                    java.lang.String appName, @org.jetbrains.annotations.NotNull()
                    @retrofit2.http.Query(value = "app_class")
                    java.lang.String appClass, @org.jetbrains.annotations.NotNull()
                    @retrofit2.http.Query(value = "app_catalog")
                    java.lang.String appCatalog, @org.jetbrains.annotations.NotNull()
                    @retrofit2.http.Query(value = "app_version")
                    java.lang.String appVersion) {
        super();
        // The checks run in parameter order, so the first null argument is the one reported in the
        // exception.
        Intrinsics.checkParameterIsNotNull(appName, "appName");
        Intrinsics.checkParameterIsNotNull(appClass, "appClass");
        Intrinsics.checkParameterIsNotNull(appCatalog, "appCatalog");
        Intrinsics.checkParameterIsNotNull(appVersion, "appVersion");
    }
}

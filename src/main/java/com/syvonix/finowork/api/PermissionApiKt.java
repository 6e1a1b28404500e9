/*
 * Builds a PermissionApi proxy from the shared Retrofit instance, so requests use its base URL.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class PermissionApiKt {

    @NotNull
    public static final PermissionApi createPermissionApi() {
        return RetrofitUtil.retrofit().create(PermissionApi.class);
    }

}

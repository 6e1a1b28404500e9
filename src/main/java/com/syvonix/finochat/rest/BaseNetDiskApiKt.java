/*
 * Builds a new BaseNetDiskApi proxy on each call from RetrofitUtil's lazily created Retrofit.
 */
package com.syvonix.finochat.rest;

import org.jetbrains.annotations.NotNull;

public final class BaseNetDiskApiKt {
    @NotNull
    public static final BaseNetDiskApi getBaseNetDiskApi() {
        return RetrofitUtil.retrofit().create(BaseNetDiskApi.class);
    }
}

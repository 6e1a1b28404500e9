/*
 * Creates a SwanApi proxy on each call from RetrofitUtil's shared Retrofit.
 */
package com.syvonix.finochat.rest;

import org.jetbrains.annotations.NotNull;

public final class SwanApiKt {
    @NotNull
    public static final SwanApi getSwanService() {
        return RetrofitUtil.retrofit().create(SwanApi.class);
    }
}

package com.syvonix.finocustomerservice.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class PosterApiKt {
    /**
     * This returns a CustomerServiceApi. Retrofit builds a new proxy on every call.
     */
    @NotNull
    public static final CustomerServiceApi providePosterApi() {
        return RetrofitUtil.retrofit().create(CustomerServiceApi.class);
    }

    /**
     * The name the order screens call the same API by.
     */
    @NotNull
    public static final CustomerServiceApi getOrderApi() {
        return providePosterApi();
    }
}

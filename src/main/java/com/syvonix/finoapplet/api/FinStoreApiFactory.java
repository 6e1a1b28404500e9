/*
 * Creates a FinStoreApi proxy from the shared Retrofit instance that RetrofitUtil supplies.
 */
package com.syvonix.finoapplet.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class FinStoreApiFactory {

    @NotNull
    public static final FinStoreApi createFinStoreApi() {
        Object create = RetrofitUtil.retrofit().create(FinStoreApi.class);
        return (FinStoreApi) create;
    }
}

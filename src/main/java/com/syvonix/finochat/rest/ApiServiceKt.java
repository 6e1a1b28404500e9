/*
 * Creates an ApiService proxy from the shared RetrofitUtil Retrofit on each call.
 */
package com.syvonix.finochat.rest;

import org.jetbrains.annotations.NotNull;

public final class ApiServiceKt {
    @NotNull
    public static final ApiService getApiService() {
        return RetrofitUtil.retrofit().create(ApiService.class);
    }
}

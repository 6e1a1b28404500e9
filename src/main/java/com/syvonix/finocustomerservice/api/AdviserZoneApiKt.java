/*
 * Creates an AdviserZoneApi implementation from the Retrofit instance that RetrofitUtil returns.
 */
package com.syvonix.finocustomerservice.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class AdviserZoneApiKt {
    @NotNull
    public static final AdviserZoneApi provideAdviserZoneApi() {
        return RetrofitUtil.retrofit().create(AdviserZoneApi.class);
    }
}

/*
 * Static factory that builds a FundSearchService proxy from the Retrofit instance that
 * RetrofitUtil.retrofit() returns.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class FundSearchServiceKt {
    @NotNull
    public static final FundSearchService createFundSearchService() {
        return RetrofitUtil.retrofit().create(FundSearchService.class);
    }
}

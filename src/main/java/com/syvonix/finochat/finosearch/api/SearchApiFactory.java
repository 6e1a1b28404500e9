/*
 * Creates the SearchApi proxy from the shared Retrofit returned by RetrofitUtil.retrofit(), so the
 * search endpoint uses that instance's base URL.
 */
package com.syvonix.finochat.finosearch.api;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class SearchApiFactory {
    @NotNull
    public static final SearchApi create() {
        return RetrofitUtil.retrofit().create(SearchApi.class);
    }
}

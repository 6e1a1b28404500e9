package com.syvonix.finochat.finosearch.api;

import com.syvonix.finochat.finosearch.rest.model.SearchDataResp;
import com.syvonix.finochat.finosearch.rest.model.SearchRequest;

import n.b.s_2;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit interface: search posts the request as the body to platform/search, relative to the
 * Retrofit base URL.
 */
public interface SearchApi {
    @NotNull
    @POST("platform/search")
    s_2<SearchDataResp> search(@Body @NotNull SearchRequest request);
}

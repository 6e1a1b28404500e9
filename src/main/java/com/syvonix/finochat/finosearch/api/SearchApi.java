/*
 * Retrofit declaration that POSTs a SearchRequest as the body to platform/search, resolved against
 * the Retrofit base URL, and emits the parsed SearchDataResp through an RxJava Observable.
 */
package com.syvonix.finochat.finosearch.api;

import com.syvonix.finochat.finosearch.rest.model.SearchDataResp;
import com.syvonix.finochat.finosearch.rest.model.SearchRequest;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SearchApi {
    @NotNull
    @POST("platform/search")
    Observable<SearchDataResp> search(@Body @NotNull SearchRequest request);
}

/*
 * A Retrofit interface that POSTs a SearchRequest as the body to platform/search and emits the
 * decoded SearchDataResp through an RxJava Observable.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SearchApi {
    @POST(value = "platform/search")
    @NotNull
    Observable<SearchDataResp> getSearchData(@Body @NotNull SearchRequest request);
}

/*
 * Sends a search request through the API object returned by SearchApiFactory.create() on each call
 * and returns its response stream; as an Rx Function, it can follow request creation in a chain.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.api.SearchApiFactory
import com.syvonix.finochat.finosearch.rest.model.SearchDataResp
import com.syvonix.finochat.finosearch.rest.model.SearchRequest
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * @param it [SearchRequest]
 * @return [SearchDataResp]
 */
internal object SearchRequestSender2 :
    Function<SearchRequest, Observable<SearchDataResp>> {

    override fun apply(it: SearchRequest): Observable<SearchDataResp> {
        return SearchApiFactory.create().search(it)
    }
}

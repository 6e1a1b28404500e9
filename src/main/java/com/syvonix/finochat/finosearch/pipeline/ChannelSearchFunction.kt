/*
 * Sends an already built SearchRequest to the search API and returns the response stream, as the
 * step after a request is created.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.api.SearchApiFactory
import com.syvonix.finochat.finosearch.rest.model.SearchDataResp
import com.syvonix.finochat.finosearch.rest.model.SearchRequest
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object ChannelSearchFunction : Function<SearchRequest, Observable<SearchDataResp>> {
    override fun apply(it: SearchRequest): Observable<SearchDataResp> {
        // The factory's create() is called again for every request.
        return SearchApiFactory.create().search(it)
    }
}

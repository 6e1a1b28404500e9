/*
 * Zip combiner that pairs a search response with a list of local results so both reach the
 * subscriber together.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.rest.model.SearchDataResp
import io.reactivex.functions.BiFunction

class SearchResultCombiner : BiFunction<SearchDataResp, List<BaseSearchResult>, Pair<SearchDataResp, List<BaseSearchResult>>> {
    override fun apply(t1: SearchDataResp, t2: List<BaseSearchResult>): Pair<SearchDataResp, List<BaseSearchResult>> {
        // Nothing is merged or changed; both inputs are kept as they are.
        return Pair(t1, t2)
    }
}

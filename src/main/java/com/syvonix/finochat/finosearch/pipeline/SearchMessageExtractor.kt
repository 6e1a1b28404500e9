/*
 * Unwraps a search response into a one-item Observable holding its message info list. The !!
 * throws NullPointerException when the response carries no data, and an Rx operator calling this
 * function reports that as an error.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.rest.model.SearchDataResp
import com.syvonix.finochat.finosearch.rest.model.SearchMessageInfo
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.ArrayList

/**
 * @param it [SearchDataResp]
 * @return Obs ArrayList<[SearchMessageInfo]>
 */
internal object SearchMessageExtractor :
    Function<SearchDataResp, Observable<ArrayList<SearchMessageInfo>>> {

    override fun apply(it: SearchDataResp): Observable<ArrayList<SearchMessageInfo>> {
        return Observable.just(it.data!!.messageInfo)
    }
}

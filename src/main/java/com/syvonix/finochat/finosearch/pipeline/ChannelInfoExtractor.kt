/*
 * Unwraps a search response into its channel list, emitted as a single-item Observable so it can
 * serve as a flatMap step.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.rest.model.SearchChannelInfo
import com.syvonix.finochat.finosearch.rest.model.SearchDataResp
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.ArrayList

internal object ChannelInfoExtractor : Function<SearchDataResp, Observable<ArrayList<SearchChannelInfo>>> {
    override fun apply(t: SearchDataResp): Observable<ArrayList<SearchChannelInfo>> {
        // The !! throws when the response carries no data, and the stream ends in an error instead
        // of emitting.
        return Observable.just(t.data!!.channelInfo)
    }
}

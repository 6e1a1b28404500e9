/*
 * Pulls the shared netdisk list out of a search response and emits it as a single-item Observable
 * for a flatMap step.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.rest.model.SearchDataResp
import com.syvonix.finochat.finosearch.rest.model.ShareNetdiskInfo
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.ArrayList

internal object ShareNetdiskExtractor : Function<SearchDataResp, Observable<ArrayList<ShareNetdiskInfo>>> {
    override fun apply(t: SearchDataResp): Observable<ArrayList<ShareNetdiskInfo>> {
        // The !! throws when the response data is null, and the stream ends in an error.
        return Observable.just(t.data!!.shareNetdiskInfo)
    }
}

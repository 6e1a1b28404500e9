/*
 * Replaces any upstream failure with one empty result list, which lets the combined search go on
 * as if this source found nothing.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.BaseSearchResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.ArrayList

internal object EmptyBaseResultsOnFailure : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
    /**
     * The throwable is ignored and not logged.
     */
    override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
        return Observable.just(ArrayList())
    }
}

/*
 * Error handler that turns any failure into a single empty result list, so the search stream
 * finishes with no results instead of an error.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.BaseSearchResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.ArrayList

internal object EmptyBaseResultsOnError : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
    /**
     * The cause is discarded without being logged.
     */
    override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
        return Observable.just(ArrayList())
    }
}

/*
 * Swallows a search failure and emits a single empty list of base results, so callers get an empty
 * section rather than an error.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.BaseSearchResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.ArrayList

internal object EmptyBaseResultsOnSearchError : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
    /**
     * Nothing about the error is kept or logged.
     */
    override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
        return Observable.just(ArrayList())
    }
}

package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.BaseSearchResult
import n.b.Observable
import n.b.ObservableSource
import n.b.k0.Function
import java.util.ArrayList

/**
 * Swallows any throwable and emits one empty list, so the combined search keeps going.
 */
internal object EmptyBaseResultsOnThrowable : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
    override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
        return Observable.just(ArrayList())
    }
}

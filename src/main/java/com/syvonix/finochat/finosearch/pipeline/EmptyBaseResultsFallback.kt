package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.BaseSearchResult
import n.b.Observable
import n.b.ObservableSource
import n.b.k0.Function
import java.util.ArrayList

/**
 * Any error becomes one empty list, so subscribers receive an empty result and never an error.
 */
internal object EmptyBaseResultsFallback : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
    override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
        return Observable.just(ArrayList())
    }
}

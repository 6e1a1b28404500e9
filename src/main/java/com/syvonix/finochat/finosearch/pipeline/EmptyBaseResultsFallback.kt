/*
 * Recovery function for a stream of result lists: any Throwable is dropped and replaced by one
 * empty list, so subscribers see no error.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.BaseSearchResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.ArrayList

internal object EmptyBaseResultsFallback : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
    /**
     * The throwable is neither logged nor inspected.
     */
    override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
        return Observable.just(ArrayList())
    }
}

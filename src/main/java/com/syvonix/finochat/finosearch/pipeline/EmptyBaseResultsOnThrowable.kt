/*
 * Maps any Throwable to an Observable of one empty result list, keeping one failed source from
 * breaking the whole search stream.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.BaseSearchResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.ArrayList

internal object EmptyBaseResultsOnThrowable : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
    /**
     * The throwable is dropped without logging.
     */
    override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
        return Observable.just(ArrayList())
    }
}

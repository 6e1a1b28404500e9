/*
 * Logs a search failure under the SearchService tag, then recovers with an empty result list so
 * the stream carries on without an error.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.utils.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.ArrayList

internal object LoggingEmptyBaseResultsOnError : Function<Throwable, ObservableSource<out ArrayList<BaseSearchResult>>> {
    override fun apply(t: Throwable): Observable<ArrayList<BaseSearchResult>> {
        // The message always names getAllObservable, whichever step actually failed.
        Log.e(TAG, "getAllObservable", t)
        return Observable.just(ArrayList())
    }

    private const val TAG = "SearchService"
}

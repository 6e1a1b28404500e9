/*
 * RxJava mapping function that turns a set of strings into an Observable emitting each element in
 * iteration order; an empty set completes at once.
 */
package com.syvonix.finochatmessage.detail.view

import io.reactivex.Observable
import io.reactivex.functions.Function

object KeysToStringObservable : Function<Set<String>, Observable<String>> {
    override fun apply(it: Set<String>): Observable<String> {
        return Observable.fromIterable(it)
    }
}

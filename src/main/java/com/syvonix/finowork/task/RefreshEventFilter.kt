/*
 * Lets through only TaskRefreshEvent instances from a stream of arbitrary objects.
 */
package com.syvonix.finowork.task

import com.syvonix.finowork.model.TaskRefreshEvent

import io.reactivex.functions.Predicate

internal class RefreshEventFilter : Predicate<Any> {
    override fun test(it: Any): Boolean {
        return it is TaskRefreshEvent
    }
}

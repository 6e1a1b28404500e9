/*
 * A stream predicate that passes only FileTagRefreshEvent instances and drops every other object.
 */
package com.syvonix.finochat.netdisk

import com.syvonix.finochat.repository.eventbus.FileTagRefreshEvent
import io.reactivex.functions.Predicate

private object FileTagRefreshFilter : Predicate<Any> {
    override fun test(event: Any): Boolean {
        return event is FileTagRefreshEvent
    }
}

/*
 * A stream predicate that passes only SpaceFileRefreshEvent instances, including subclasses, from
 * an untyped event stream.
 */
package com.syvonix.finochat.netdisk

import com.syvonix.finochat.repository.eventbus.SpaceFileRefreshEvent
import io.reactivex.functions.Predicate

private object SpaceFileRefreshFilter : Predicate<Any> {
    override fun test(event: Any): Boolean {
        return event is SpaceFileRefreshEvent
    }
}

/*
 * A stream predicate that passes only SpaceFileSecurityWallRefreshEvent instances; objects of any
 * other type are dropped.
 */
package com.syvonix.finochat.netdisk

import com.syvonix.finochat.repository.eventbus.SpaceFileSecurityWallRefreshEvent
import io.reactivex.functions.Predicate

private object SecurityWallRefreshFilter : Predicate<Any> {
    override fun test(event: Any): Boolean {
        return event is SpaceFileSecurityWallRefreshEvent
    }
}

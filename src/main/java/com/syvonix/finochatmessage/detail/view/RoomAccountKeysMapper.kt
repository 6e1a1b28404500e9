/*
 * Maps room account data to its key set, and returns a new empty HashSet when the keys are null so
 * later steps always get a set.
 */
package com.syvonix.finochatmessage.detail.view

import io.reactivex.functions.Function
import org.gallarel.androidsdk.data.RoomAccountData

object RoomAccountKeysMapper : Function<RoomAccountData, Set<String>> {
    override fun apply(it: RoomAccountData): Set<String> {
        return it.keys ?: HashSet()
    }
}

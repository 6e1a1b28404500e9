/*
 * Rx predicate that ignores the item and passes it only while the room is not leaving.
 */
package com.syvonix.finochat.finocontacts.forward.adapter

import io.reactivex.functions.Predicate

import org.gallarel.androidsdk.data.Room

internal class LeavingRoomFilter<T : Any>(private val room: Room) : Predicate<T> {
    override fun test(t: T) = !room.isLeaving
}

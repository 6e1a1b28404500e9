package com.syvonix.finochat.finocontacts.forward.adapter

import n.b.k0.p_2

import org.gallarel.androidsdk.data.Room

/**
 * Passes items only while the room is not leaving; the item is ignored.
 */
internal class LeavingRoomFilter<T : Any>(private val room: Room) : p_2<T> {
    override fun test(t: T) = !room.isLeaving
}

/*
 * Works as an RxJava filter predicate that ignores the tick value and passes only when canEnter,
 * applied to the room found in the current session's store (null without a session or room),
 * returns true.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import com.syvonix.finochat.model.contact.RoomId
import com.syvonix.finochat.repository.matrix.canEnter
import com.syvonix.finochat.services.ServiceFactory
import io.reactivex.functions.Predicate
import org.gallarel.androidsdk.data.Room

class RoomEnterFilter(private val roomId: RoomId) : Predicate<Long> {
    override fun test(it: Long): Boolean {
        val room: Room? = ServiceFactory.getInstance()
            .sessionManager
            .currentSession
            ?.dataHandler
            ?.store
            ?.getRoom(roomId.roomId)
        return room.canEnter()
    }
}

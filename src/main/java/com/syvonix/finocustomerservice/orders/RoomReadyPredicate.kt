/*
 * A filter for the room poll. It ignores the tick value and, on each tick, looks up the grab
 * response's room again in the current session's store, then returns canEnter for it.
 */
package com.syvonix.finocustomerservice.orders

import com.syvonix.finochat.repository.matrix.canEnter
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.model.GrabOrderRsp

import io.reactivex.functions.Predicate

class RoomReadyPredicate(private val rsp: GrabOrderRsp) : Predicate<Long> {
    /**
     * The lookup is repeated on every tick, so a room that joins the store later is picked up.
     * With no session the lookup yields null and is still passed to canEnter.
     */
    override fun test(t: Long): Boolean {
        val room =
            ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(
                rsp.roomId
            )
        return room.canEnter()
    }

}

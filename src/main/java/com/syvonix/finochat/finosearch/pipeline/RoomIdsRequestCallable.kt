/*
 * Builds a general search request for the keyword, limited to the ids of every room held in the
 * current session's store.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.rest.model.SearchRequest
import com.syvonix.finochat.services.ServiceFactory
import org.gallarel.androidsdk.data.Room
import java.util.ArrayList
import java.util.concurrent.Callable

internal class RoomIdsRequestCallable(private val keyword: String) : Callable<SearchRequest> {
    override fun call(): SearchRequest {
        // The !! throws a NullPointerException when no session is current.
        val rooms = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler
                .store.rooms
        // Sized to the room count; with no rooms the request carries an empty id list.
        val roomIds = ArrayList<String>(rooms.size)

        for (room: Room in rooms) {
            roomIds.add(room.roomId)
        }
        return SearchRequest(0, keyword, roomIds)
    }
}

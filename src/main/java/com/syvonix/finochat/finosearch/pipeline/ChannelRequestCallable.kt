/*
 * Builds a channel search request for the keyword, limited to the ids of every room in the current
 * session's store.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.rest.model.SearchRequest
import com.syvonix.finochat.services.ServiceFactory
import org.gallarel.androidsdk.data.Room
import java.util.ArrayList
import java.util.concurrent.Callable

internal class ChannelRequestCallable(private val keyword: String) : Callable<SearchRequest> {
    override fun call(): SearchRequest {
        // The !! throws a NullPointerException when there is no current session.
        val rooms = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler
                .store.rooms
        // Sized to the room count; an empty store gives an empty id list, and the request is still
        // built.
        val roomIds = ArrayList<String>(rooms.size)

        for (room: Room in rooms) {
            roomIds.add(room.roomId)
        }
        return SearchRequest(8, keyword, roomIds)
    }
}

/*
 * Builds a search request at call time. It reads the rooms in the current session's store,
 * collects their ids, and combines them with the keyword and the fixed value 2. It throws if there
 * is no current session.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.rest.model.SearchRequest
import com.syvonix.finochat.services.ServiceFactory
import java.util.concurrent.Callable

/**
 * @property keyword 搜索关键字
 * @return [SearchRequest]
 */
internal class SearchRequestFactory(private val keyword: String) : Callable<SearchRequest> {
    override fun call(): SearchRequest {
        val dataHandler = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler
        val roomIds = dataHandler.store.rooms.map { it.roomId }
        return SearchRequest(
            2,
            keyword,
            roomIds
        )
    }
}

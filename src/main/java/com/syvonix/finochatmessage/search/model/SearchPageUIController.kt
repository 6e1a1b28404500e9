package com.syvonix.finochatmessage.search.model

import androidx.lifecycle.x
import org.gallarel.androidsdk.rest.model.Event

/**
 * copy() passes the same x instances to the new object, so both controllers share state.
 */
data class SearchPageUIController(
    val pageState: x<String> = x(),
    val isEmpty: x<Boolean> = x(),
    val searchFilters: x<ArrayList<SearchFilter>> = x(),
    val resultList: x<ArrayList<Event>> = x(),
    val onLoadMore: x<String> = x(),
    val keyword: x<String> = x(),
    val emptyHint: x<CharSequence> = x(),
    val searchHint: x<String> = x(),
    val filterText: x<String> = x(),
    val filterEnterVisible: x<Boolean> = x(),
    val filterViewVisible: x<Boolean> = x(),
    val isLoading: x<Boolean> = x()
) {
    /**
     * Runs on every construction, including copy(), so the calls below reapply to passed-in
     * instances.
     */
    init {
        pageState.b("onEnter")
        isEmpty.b(false)
        searchFilters.b(arrayListOf())
        resultList.b(arrayListOf())
        onLoadMore.b("")
        keyword.b("")
        emptyHint.b("")
        searchHint.b("")
        filterText.b("")
        filterEnterVisible.b(false)
        filterViewVisible.b(false)
        isLoading.b(false)
    }
}

package com.syvonix.finochat.finosearch.model

import androidx.lifecycle.x

data class SearchPageUIController(
    val pageState: x<String> = x(),
    val isEmpty: x<Boolean> = x(),
    val searchFilters: x<ArrayList<SearchFilter>> = x(),
    val resultList: x<ArrayList<BaseSearchResult>> = x(),
    val emptyHint: x<CharSequence> = x(),
    val searchHint: x<String> = x(),
    val isLoading: x<Boolean> = x()
) {
    /**
     * Every holder is passed its starting value: page state "onEnter", empty lists and hints, not
     * loading.
     */
    init {
        pageState.b("onEnter")
        isEmpty.b(false)
        searchFilters.b(arrayListOf())
        resultList.b(arrayListOf())
        emptyHint.b("")
        searchHint.b("")
        isLoading.b(false)
    }
}

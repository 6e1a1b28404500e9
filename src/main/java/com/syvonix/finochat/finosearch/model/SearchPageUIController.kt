/*
 * Holds the search page's observable UI state as LiveData fields, each given a non-null starting
 * value on construction so observers first read an empty or idle state rather than null.
 */
package com.syvonix.finochat.finosearch.model

import androidx.lifecycle.MutableLiveData

data class SearchPageUIController(
    val pageState: MutableLiveData<String> = MutableLiveData(),
    val isEmpty: MutableLiveData<Boolean> = MutableLiveData(),
    val searchFilters: MutableLiveData<ArrayList<SearchFilter>> = MutableLiveData(),
    val resultList: MutableLiveData<ArrayList<BaseSearchResult>> = MutableLiveData(),
    val emptyHint: MutableLiveData<CharSequence> = MutableLiveData(),
    val searchHint: MutableLiveData<String> = MutableLiveData(),
    val isLoading: MutableLiveData<Boolean> = MutableLiveData()
) {
    /**
     * setValue must run on the main thread, so this object has to be constructed there.
     */
    init {
        pageState.setValue("onEnter")
        isEmpty.setValue(false)
        searchFilters.setValue(arrayListOf())
        resultList.setValue(arrayListOf())
        emptyHint.setValue("")
        searchHint.setValue("")
        isLoading.setValue(false)
    }
}

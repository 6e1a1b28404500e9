/*
 * Bundles a search page's state as LiveData fields that UI code observes and updates. The init
 * block gives each field a starting value, so the first read never finds one unset.
 */
package com.syvonix.finochatmessage.search.model

import androidx.lifecycle.MutableLiveData
import org.gallarel.androidsdk.rest.model.Event

/**
 * copy() passes the same MutableLiveData instances to the new object, so both controllers share state.
 */
data class SearchPageUIController(
    val pageState: MutableLiveData<String> = MutableLiveData(),
    val isEmpty: MutableLiveData<Boolean> = MutableLiveData(),
    val searchFilters: MutableLiveData<ArrayList<SearchFilter>> = MutableLiveData(),
    val resultList: MutableLiveData<ArrayList<Event>> = MutableLiveData(),
    val onLoadMore: MutableLiveData<String> = MutableLiveData(),
    val keyword: MutableLiveData<String> = MutableLiveData(),
    val emptyHint: MutableLiveData<CharSequence> = MutableLiveData(),
    val searchHint: MutableLiveData<String> = MutableLiveData(),
    val filterText: MutableLiveData<String> = MutableLiveData(),
    val filterEnterVisible: MutableLiveData<Boolean> = MutableLiveData(),
    val filterViewVisible: MutableLiveData<Boolean> = MutableLiveData(),
    val isLoading: MutableLiveData<Boolean> = MutableLiveData()
) {
    /**
     * init runs again on copy(), and because copy() reuses the same LiveData objects, copying
     * resets the shared state to these values. setValue is main-thread only, so building this
     * object on another thread throws.
     */
    init {
        pageState.setValue("onEnter")
        isEmpty.setValue(false)
        // The lists start as empty lists rather than null, so the first observers get something
        // they can iterate.
        searchFilters.setValue(arrayListOf())
        resultList.setValue(arrayListOf())
        onLoadMore.setValue("")
        keyword.setValue("")
        emptyHint.setValue("")
        searchHint.setValue("")
        filterText.setValue("")
        filterEnterVisible.setValue(false)
        filterViewVisible.setValue(false)
        isLoading.setValue(false)
    }
}

package com.syvonix.finocustomerservice.work.viewmodel

import androidx.lifecycle.MutableLiveData
import com.syvonix.finocustomerservice.model.FunctionItem
import com.syvonix.finocustomerservice.work.WorkRepository

/**
 * The favourites being edited on the common-functions screen, saved on demand.
 */
class FavoriteViewModel(private val repository: WorkRepository) {

    val lacks: Set<String> get() = repository.lacks()

    val favoriteFunctionsLiveData = MutableLiveData<MutableList<FunctionItem>>()

    val favoriteFunctions: List<FunctionItem> get() = favoriteFunctionsLiveData.value ?: emptyList()

    fun refreshFavoriteFunctions() {
        val lacks = repository.lacks()
        favoriteFunctionsLiveData.value = repository.favorites().filter { it.id !in lacks }.toMutableList()
    }

    fun saveFavoriteFunctions() = repository.saveFavorites(favoriteFunctions)
}

package com.syvonix.finocustomerservice.work.viewmodel

import androidx.lifecycle.MutableLiveData
import com.syvonix.finocustomerservice.model.FunctionItem
import com.syvonix.finocustomerservice.work.WorkRepository

/**
 * The common functions of the work bench: the stored favourites less the functions this staff
 * member lacks.
 */
class FunctionViewModel(private val repository: WorkRepository = WorkRepository()) {

    private val commonOrders = object : MutableLiveData<List<FunctionItem>>() {
        override fun setValue(value: List<FunctionItem>?) {
            super.setValue(value)
            repository.saveFavorites(value ?: emptyList())
        }
    }

    fun saveLacks(ids: Set<String>) = repository.saveLacks(ids)

    fun getFavoriteFunctions(): List<FunctionItem> {
        val lacks = repository.lacks()
        return repository.favorites().filter { it.id !in lacks }
    }

    fun commonFunctions(): MutableList<FunctionItem> = getFavoriteFunctions().toMutableList()

    /** Setting a value stores it as the favourites. */
    fun commonOrders(): MutableLiveData<List<FunctionItem>> = commonOrders
}

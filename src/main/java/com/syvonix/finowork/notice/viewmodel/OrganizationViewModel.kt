package com.syvonix.finowork.notice.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.utils.Log
import com.syvonix.finowork.api.noticeApi
import com.syvonix.finowork.model.NoticeOrganization
import io.reactivex.disposables.CompositeDisposable

/**
 * The organisation picker's state, shared by its activity and fragments: the groups of the level
 * last loaded, the groups chosen, and the group opened next.
 */
class OrganizationViewModel : ViewModel() {
    val groups = MutableLiveData<List<NoticeOrganization>>()
    val selectedGroups = MutableLiveData<MutableSet<NoticeOrganization>>()
    val selectedGroup = MutableLiveData<NoticeOrganization>()
    private val disposables = CompositeDisposable()

    /** The sub-groups of group id ("root" for the top level) that the user may send to. */
    fun loadGroups(id: String) {
        disposables.add(noticeApi.getSubPermissions(id).asyncIO()
                .subscribe({ groups.value = it }, { Log.e("OrganizationViewModel", "loadGroups", it) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}

fun <T> MutableLiveData<MutableSet<T>>.addItem(item: T) {
    value = (value ?: linkedSetOf()).apply { add(item) }
}

fun <T> MutableLiveData<MutableSet<T>>.removeItem(item: T) {
    value = (value ?: linkedSetOf()).apply { remove(item) }
}

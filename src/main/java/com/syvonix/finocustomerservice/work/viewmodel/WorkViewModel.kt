package com.syvonix.finocustomerservice.work.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.throwable2CommonRsp
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Resource
import com.syvonix.finocustomerservice.model.UnReadSummary
import com.syvonix.finocustomerservice.model.Worker
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

/**
 * The current staff member's worker detail together with the work bench's unread summary.
 */
class WorkViewModel : ViewModel() {

    val workerResource = MutableLiveData<Resource<Pair<Worker, UnReadSummary>>>()

    private val disposables = CompositeDisposable()

    fun loadWorker() {
        val staffId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: return
        disposables.add(Single.zip(orderApi.staffWorker(staffId), orderApi.workSummary(),
            BiFunction<Worker, UnReadSummary, Pair<Worker, UnReadSummary>> { w, s -> Pair(w, s) })
            .asyncIO()
            .subscribe({ workerResource.value = Resource.Success(it) }, {
                workerResource.value = Resource.Error(it.throwable2CommonRsp()?.error ?: it.localizedMessage ?: "", null)
            }))
    }

    fun workerUnReadLiveData() = workerResource

    fun refreshWorker() = loadWorker()

    override fun onCleared() = disposables.dispose()
}

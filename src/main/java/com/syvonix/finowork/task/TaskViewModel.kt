/*
 * Supplies a paged task list for the selected filter, plus a loading status the screen can
 * observe. An inner page-keyed data source fetches each page from the task API in the view model's
 * coroutine scope. It wraps every task as TypeData and, for the DO and SENDER filters, adds a
 * "finished" separator. Each page load sets loadingStatus to Loading and then to Empty, Success or
 * Error.
 */
package com.syvonix.finowork.task

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.syvonix.finochat.components.model.LoadingStatus
import com.syvonix.finochat.components.paging.dataSourceFactory
import com.syvonix.finochat.components.recyclerview.TypeData
import com.syvonix.finochat.utils.Log
import com.syvonix.finowork.api.createTaskApi
import com.syvonix.finowork.api.getTaskList
import com.syvonix.finowork.model.Task
import com.syvonix.finowork.model.TaskFilter
import com.syvonix.finowork.model.TaskStatus
import kotlinx.coroutines.launch
import retrofit2.HttpException

class TaskViewModel : ViewModel() {

    companion object {
    }

    val filter = MutableLiveData<TaskFilter>()

    init {
        // loadPage reads filter.value with !!, so the filter must hold a value before any page
        // loads.
        filter.value = TaskFilter.UNFINISHED
    }

    /**
     * Uses 20-item pages with no placeholders, so the first load also requests 20 items.
     */
    val tasks: LiveData<PagedList<TypeData>> = LivePagedListBuilder(
        dataSourceFactory { TaskDataSource() },
        PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(20)
            .setInitialLoadSizeHint(20)
            .setPrefetchDistance(20)
            .build()
    ).build()
    val loadingStatus = MutableLiveData<LoadingStatus>()


    private inner class TaskDataSource : PageKeyedDataSource<Int, TypeData>() {


        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, TypeData>
        ) {
            viewModelScope.launch {
                // Server pages start at 1, so the next key is 2. If loadPage returns null after an
                // error, the callback is never called.
                loadPage(1, params.requestedLoadSize)?.let { callback.onResult(it, 0, 2) }
            }
        }

        override fun loadBefore(
            params: LoadParams<Int>,
            callback: LoadCallback<Int, TypeData>
        ) {
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, TypeData>) {
            viewModelScope.launch {
                val page = params.key
                // Passes page + 1 as the next key, so loading page 3 makes the next request use
                // key 4.
                loadPage(page, params.requestedLoadSize)?.let {
                    callback.onResult(
                        it,
                        page + 1
                    )
                }
            }
        }

        private suspend fun loadPage(page: Int, pageSize: Int): List<TypeData>? {
            loadingStatus.value = LoadingStatus.Loading.INSTANCE
            return try {
                val api = createTaskApi()
                var apiResult =
                    api.getTaskList(filter.value!!.name.toLowerCase(), page, pageSize)
                val taskList = apiResult.items.map { TypeData(it) }.toMutableList()
                if (listOf(
                        TaskFilter.DO,
                        TaskFilter.SENDER
                    ).contains(filter.value!!)
                ) {
                    // Insert a "finished" separator before the first closed or finished task
                    val index =
                        taskList.indexOfFirst { (it.value as Task).status == TaskStatus.CLOSED.status || (it.value as Task).personStatus == "finished" }
                    // Index 0 (first task already finished) and -1 (no finished task) both skip
                    // the separator. Index 4 puts the separator above the fifth task.
                    if (index > 0) {
                        taskList.add(index, TypeData("finished"))
                    }
                }
                // Only an empty first page counts as Empty; an empty later page still counts as
                // Success.
                loadingStatus.value = if (taskList.isNullOrEmpty() && page == 1) {
                    LoadingStatus.Empty.INSTANCE
                } else {
                    LoadingStatus.Success.INSTANCE
                }
                taskList
            } catch (e: Exception) {
                // Adds the HTTP status, such as 500, to the error text; any other exception adds
                // nothing.
                val errorCode = when (e) {
                    is HttpException -> e.code()
                    else -> null
                }
                loadingStatus.value = LoadingStatus.Error("网络错误${errorCode ?: ""}")
                Log.e("TaskViewModel", "tasklist", e)
                null
            }
        }
    }
}

@file:JvmName("WorkApis")

package com.syvonix.finowork.api

import com.syvonix.finowork.model.PageData
import com.syvonix.finowork.model.Task
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// The Kotlin callers' names of the APIs (NoticeApiKt, TaskApiKt, TodoApiKt and PermissionApiKt hold them for Java).

fun createNoticeApi(): NoticeApi = NoticeApiKt.createNoticeApi()

fun createTaskApi(): TaskApi = TaskApiKt.createTaskApi()

fun createTodoApi(): TodoApi = TodoApiKt.createTodoApi()

fun createPermissionApi(): PermissionApi = PermissionApiKt.createPermissionApi()

val noticeApi: NoticeApi
    get() = createNoticeApi()

val taskApi: TaskApi
    get() = createTaskApi()

val todoApi: TodoApi
    get() = createTodoApi()

/** One page of the current user's tasks (TaskApi's suspending call, fcid defaulted). */
suspend fun TaskApi.getTaskList(filter: String, page: Int, pageSize: Int): PageData<Task> =
        suspendCoroutineUninterceptedOrReturn { TaskApi.TaskApiDefaults.taskList(this, filter, page, pageSize, null, it, 8, null) }

package com.syvonix.finowork.task

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finowork.api.createTaskApi
import com.syvonix.finowork.model.StatusReq
import com.syvonix.finowork.model.Task
import com.syvonix.finowork.model.TaskStatus
import io.reactivex.Single

/**
 * The tick of a task: its creator closes or reopens it, a receiver finishes their part or takes
 * it back, each after the user confirms.
 */
object TaskStatusActions {

    /** The status a tick sends for the current user. */
    fun nextStatus(task: Task): String = when {
        task.creator.fcid.isMe() -> if (task.status == TaskStatus.CLOSED.status) "starting" else "closed"
        task.personStatus == "finished" -> "unfinished"
        else -> "finished"
    }

    /** Emits true once the new status is stored, false when the user cancels. */
    fun confirmAndUpdateStatus(activity: Activity, task: Task): Single<Boolean> {
        val status = nextStatus(task)
        return Single.create<Boolean> { emitter ->
            AlertDialog.Builder(activity)
                    .setMessage(when (status) {
                        "closed" -> "确定关闭任务吗?"
                        "starting" -> "确定重新开启任务吗?"
                        "finished" -> "确定已完成任务吗?"
                        else -> "确定标记为未完成吗?"
                    })
                    .setPositiveButton(android.R.string.ok) { _, _ -> emitter.onSuccess(true) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> emitter.onSuccess(false) }
                    .setOnCancelListener { emitter.onSuccess(false) }
                    .show()
        }.flatMap { confirmed ->
            if (!confirmed) {
                Single.just(false)
            } else {
                val me = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                createTaskApi().updateTaskStatus(StatusReq(task.taskId, me, status)).asyncIO().toSingleDefault(true)
            }
        }
    }
}

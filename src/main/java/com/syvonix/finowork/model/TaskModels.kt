package com.syvonix.finowork.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The task lists, their names (lower case) sent as the list's filter. */
enum class TaskFilter(val value: String) {
    UNFINISHED("未完成"),
    DO("我执行的"),
    SENDER("我发出的")
}

enum class TaskStatus(val status: Int) {
    STARTING(1),
    CLOSED(2)
}

/** A receiver of a task; status is "finished" or "unfinished", readStatus "read" or "unread". */
data class TaskReceiver(val fcid: String, val name: String, val avatar: String?, val status: String, val finishedTime: Long, val readStatus: String?)

data class TaskReq(
        val content: NoticeContent,
        val file: NoticeFile?,
        val creator: NoticeUser,
        val receivers: List<NoticeUser>,
        val organizations: List<OrganizationReceiver>,
        val toAll: Boolean,
        val endTime: Long,
        val remind: Int,
        val remindTime: Long
)

/** The text of a comment on a task. */
data class TaskFlow(val msgtype: String, val message: String, val mentions: List<String>? = null)

/** A comment on a task (type 1) or on another comment (2, replyId naming it). */
data class TaskReply(
        val taskId: String,
        val type: Int,
        val replyId: String?,
        val fromCommentId: String?,
        val content: TaskFlow?,
        val file: NoticeFile?,
        val from: NoticeUser,
        val to: NoticeUser?,
        val createTime: Long?,
        val receivers: List<ReplyReceiver>?,
        val needNotice: Int
)

data class TaskResp(val total: Int, val items: List<TaskReply>)

data class UnreadTask(val unread: Int)

/** Reminds the receivers fcids of the task. */
data class HurryReq(val taskId: String, val fcids: List<String>)

/** A task reminder pushed to this user (to-device event m.task). */
@Parcelize
data class TaskPush(val id: String, val content: NoticeContent?, val creator: NoticeUser, val endTime: Long) : Parcelable

/** Posted on RxBus when the task lists must reload. */
class TaskRefreshEvent

/*
 * Models a task with its content, an optional file, its creator, receivers split into finished and
 * unfinished lists, counts, times and statuses; only unreadReplyCount and readStatus can be
 * changed after creation.
 */
package com.syvonix.finowork.model

data class Task(
        val taskId: String,
        val content: NoticeContent,
        val file: NoticeFile?,
        val receiverFinished: List<TaskReceiver>,
        val receiverUnfinished: List<TaskReceiver>,
        val createTime: Long,
        val creator: NoticeUser,
        val receiverTotal: Int,
        val finishedTotal: Int,
        val endTime: Long,
        val finishedTime: Long,
        val status: Int,
        val overdueDay: Int,
        val personStatus: String,
        val hurryTime: Int,
        var unreadReplyCount: Int,
        val totalReplyCount: Int,
        var readStatus: String
) {
    /**
     * Builds a new list on each read, with finished receivers first and then unfinished ones.
     */
    val receivers: List<TaskReceiver>
        get() = receiverFinished + receiverUnfinished
}

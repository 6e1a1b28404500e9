package com.syvonix.finowork.model

/** The text of a to-do, in a chat message's form. */
data class Content(var body: String, val msgtype: String, val format: String?, val formatted_body: String?)

/** Who owns a to-do and its state: status 1 pending, 2 remind time passed, 3 done; times in ms. */
data class Ownership(var finish_time: Long, var status: Int?, val create_time: Long?, val update_time: Long?, val owner: String?)

/** A to-do; roominfo names the chat message it was made from. */
data class Todo(
        val type: String?,
        val memo_id: String?,
        val cur_user_id: String,
        val tags: List<String>?,
        val roominfo: RoomInfo?,
        val content: Content,
        val ownership: Ownership
)

data class DeleteTodoReq(val memo_ids: List<String>)

/** Posted on RxBus when the to-do list must reload. */
data class TodoRefreshEvent(val id: String, val todo: Todo?)

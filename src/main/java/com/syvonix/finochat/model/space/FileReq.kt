package com.syvonix.finochat.model.space

/** Saves a message's file into the user's favourites; source is the net-disk ID it came from ("" for none), context_id its room. */
data class FileReq(val msgtype: String?, val content: String, val source: String?, val userId: String?, val context_id: String?) {
    val type get() = msgtype
    val srcNetdiskID get() = source?.takeIf { it.isNotEmpty() }
    val srcRoom get() = context_id
}

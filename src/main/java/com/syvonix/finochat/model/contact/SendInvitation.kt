package com.syvonix.finochat.model.contact

/** A friend request from fcid to toFcid; remark is the greeting or name shown with it. */
data class SendInvitation(
    val fcid: String,
    val toFcid: String,
    val token: String?,
    val remark: String
) {
    /** A bot's app id, sent with an invitation to a bot. */
    var appId: String? = null
}

package com.syvonix.finochat.model.contact

/** Turns down toFcid's friend request in roomId; forceLeave also leaves the room. */
data class RejectInvitation(
    val fcid: String?,
    val toFcid: String?,
    val roomId: String?,
    val token: String?,
    val forceLeave: Boolean
)

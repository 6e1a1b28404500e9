package com.syvonix.finochat.model.room

/** The content of the event that tells a room userId entered it, and with which client. */
data class EnterRoomContent(
    val userId: String,
    val roomId: String,
    val versionInfo: VersionInfo
)

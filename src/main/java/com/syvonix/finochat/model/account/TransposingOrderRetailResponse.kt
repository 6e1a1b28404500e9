package com.syvonix.finochat.model.account

/** The room a transposed order moved from (oldRoomId) and the room it moved to (roomId). */
data class TransposingOrderRetailResponse(
    val oldRoomId: String?,
    val roomId: String?
)

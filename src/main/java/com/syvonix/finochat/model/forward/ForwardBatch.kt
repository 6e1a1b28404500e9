package com.syvonix.finochat.model.forward

/** Several messages (their content JSON) to send one by one. */
data class ForwardBatch(
    val eventContent: List<String>,
    val fromRoomId: String
) : BaseForwardModel()

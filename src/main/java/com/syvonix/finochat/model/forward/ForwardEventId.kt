package com.syvonix.finochat.model.forward

/** A stored event to send again, by its id and room. */
data class ForwardEventId(
    val eventId: String,
    val fromRoomId: String
) : BaseForwardModel()

package com.syvonix.finochat.model.forward

/** A message's content JSON to send again; roomId is the room it came from. */
data class ForwardContent(
    val content: String?,
    val roomId: String? = null
) : BaseForwardModel()

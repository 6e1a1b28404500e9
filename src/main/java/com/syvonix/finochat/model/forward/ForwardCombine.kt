package com.syvonix.finochat.model.forward

/** Several messages merged into one (a CombineForwardMessage's JSON). */
data class ForwardCombine(
    val eventContent: String,
    val fromRoomId: String?
) : BaseForwardModel()

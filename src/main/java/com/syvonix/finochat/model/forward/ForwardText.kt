package com.syvonix.finochat.model.forward

import org.gallarel.androidsdk.rest.model.message.Signal

/** A text to send, with its signals (mentions, channel links). */
data class ForwardText(
    val text: String,
    val signals: List<Signal>? = null
) : BaseForwardModel()

package com.syvonix.finochat.model.forward

/** A link card to send; originEvent is the address the card stands for. */
data class ForwardUrl(
    val title: String?,
    val description: String?,
    val url: String?,
    val imageUrl: String?,
    val source: String?,
    val domain: String? = null,
    val originEvent: String? = null
) : BaseForwardModel()

package com.syvonix.finochat.model.forward

/** A knowledge-base answer forwarded as a link card. */
class KnowledgeForward(
    @JvmField val body: String?,
    @JvmField val title: String?,
    @JvmField val description: String?,
    @JvmField val domain: String?,
    @JvmField val url: String?,
    @JvmField val image: String?,
    @JvmField val source: String?
) : Forward("FORWARD_TYPE_KNOWLEDGE")

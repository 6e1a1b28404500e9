package com.syvonix.finochat.model.room

/** A link's preview; an empty title means there is none. */
class UrlPreviewResp(
    @JvmField val title: String?,
    @JvmField val description: String?,
    @JvmField val domain: String?,
    @JvmField val url: String?,
    @JvmField val image: String?,
    @JvmField val proto: String? = null
)

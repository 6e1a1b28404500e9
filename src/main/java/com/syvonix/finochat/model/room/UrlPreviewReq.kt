package com.syvonix.finochat.model.room

/** Asks the server for the preview of url; type is "url". */
data class UrlPreviewReq(
    val type: String,
    val url: String?
)

package com.syvonix.finochat.model.room

/** Images a web page opens in the viewer (urls), starting at index. */
data class WebToAlbum(
    val urls: List<String>?,
    var index: Int?
)

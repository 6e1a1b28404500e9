package com.syvonix.finochat.model.version

/** One offered version: its name, what changed, and where to get it. */
data class Data(
    val version: String?,
    val remarks: String?,
    val url: String?
)

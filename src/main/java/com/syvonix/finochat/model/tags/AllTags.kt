package com.syvonix.finochat.model.tags

/** A user's tags: the system's (sys) and the user's own (cust). */
data class AllTags(
    val sys: List<TagResult>?,
    val cust: List<TagResult>?
)

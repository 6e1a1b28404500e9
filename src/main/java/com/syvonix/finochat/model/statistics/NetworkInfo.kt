package com.syvonix.finochat.model.statistics

/**
 * All four fields are non-null strings and must always be supplied.
 */
data class NetworkInfo(
    val ns: String,
    val ip: String,
    val cr: String,
    val ua: String
)

package com.syvonix.finochat.model.statistics

/**
 * All five fields are non-null, so every value must be supplied when constructing.
 */
data class AppInfo(
    val app_id: String,
    val app_version: String,
    val sdk_version: String,
    val app_key_id: String,
    val sdk_type: String
)

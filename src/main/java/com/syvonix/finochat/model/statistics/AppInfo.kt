/*
 * Immutable record of five non-null application and platform strings, compared by value.
 */
package com.syvonix.finochat.model.statistics

data class AppInfo(
    val package_name: String,
    val app_version: String,
    val sdk_version: String,
    val channel: String,
    val platform: String
)

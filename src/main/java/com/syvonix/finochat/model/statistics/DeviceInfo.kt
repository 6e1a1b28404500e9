/*
 * Immutable device description; imei and mac may be null, and every other field is required.
 */
package com.syvonix.finochat.model.statistics

data class DeviceInfo(
    val device_id: String,
    val imei: String?,
    val mac: String?,
    val os: String,
    val os_version: String,
    val screen_size: String,
    val brand: String,
    val model: String
)

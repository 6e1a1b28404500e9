/*
 * Describes a device in more detail than CommonDeviceInfo, adding brand and screen size.
 */
package com.syvonix.lib.applet.modules.report.model

data class DeviceInfo(
    val device_id: String,
    val os: String,
    val os_version: String,
    val brand: String,
    val model: String,
    val screen_size: String
)

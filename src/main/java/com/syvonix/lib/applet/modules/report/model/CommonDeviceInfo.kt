/*
 * Holds the device identifier, model and operating system fields used by CommonReportRecord.
 */
package com.syvonix.lib.applet.modules.report.model

data class CommonDeviceInfo(
    val device_id: String,
    val model: String,
    val os: String,
    val os_version: String
)

/*
 * One report that groups app and device info, a batch of events, the report time and free-form
 * extra fields.
 */
package com.syvonix.lib.applet.modules.report.model

data class PrivateReportRecord(
    val app_info: AppInfo,
    val device_info: DeviceInfo,
    val events: List<Event<Any>>,
    val report_time: Long,
    val extend_info: Map<String, Any?>
)

/*
 * Bundles app, device and environment info; extend_info falls back to ExtendInfo() when omitted.
 */
package com.syvonix.lib.applet.modules.report.model

data class CommonReportRecord(
    val app_info: CommonAppInfo,
    val device_info: CommonDeviceInfo,
    val env_info: EnvInfo,
    val extend_info: ExtendInfo = ExtendInfo()
)

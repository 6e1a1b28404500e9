/*
 * Groups the host app's identity and version with the SDK key and SDK version.
 */
package com.syvonix.lib.applet.modules.report.model

data class AppInfo(
    val app_id: String,
    val name: String,
    val app_version: String,
    val sdk_key: String,
    val sdk_version: String
)

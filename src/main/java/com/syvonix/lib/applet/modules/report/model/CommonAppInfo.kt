/*
 * Groups the app identifier with base library and SDK version strings.
 */
package com.syvonix.lib.applet.modules.report.model

data class CommonAppInfo(
    val app_id: String,
    val base_library_version: String,
    val sdk_version: String
)

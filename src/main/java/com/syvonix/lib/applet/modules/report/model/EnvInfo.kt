/*
 * Holds the domain string that a CommonReportRecord carries as env_info.
 */
package com.syvonix.lib.applet.modules.report.model

data class EnvInfo(
    val domain: String
)

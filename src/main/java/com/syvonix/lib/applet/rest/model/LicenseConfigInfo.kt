/*
 * Holds license settings: a common APM switch, its URL and an optional domain.
 */
package com.syvonix.lib.applet.rest.model

data class LicenseConfigInfo(
    val openCommonAPM: Boolean,
    val commonAPMUrl: String,
    val domain: String?
)

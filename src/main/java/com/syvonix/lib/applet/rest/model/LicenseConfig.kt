/*
 * Wrapper that holds the license configuration details under its config field.
 */
package com.syvonix.lib.applet.rest.model

data class LicenseConfig(
        val config: LicenseConfigInfo
)

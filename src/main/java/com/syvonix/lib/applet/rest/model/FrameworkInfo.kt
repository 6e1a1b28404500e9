package com.syvonix.lib.applet.rest.model

/**
 * 框架信息
 */
data class FrameworkInfo(
    val sdkVer: String = "",
    val sdkPlat: String = "",
    val version: String = "",
    val downUrl: String = "",
    val sequence: Int = -1
)

package com.syvonix.finochat.model.room

/** The client that entered a room: platform code, OS version, device model, app name and version. */
data class VersionInfo(
    val platform: Int,
    val osVersion: String,
    val model: String,
    val appName: String,
    val appVersion: String
)

/*
 * Pairs an AppConfig payload with its config type string and an integer version.
 */
package com.syvonix.finochat.model

import com.syvonix.finochat.sdk.AppConfig

data class AppConfigRsp(
        val appConfigType: String,
        val version: Int,
        val info: AppConfig
)

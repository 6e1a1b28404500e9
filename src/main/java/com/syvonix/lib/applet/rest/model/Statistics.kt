/*
 * Gson model carrying one nullable ownership count from JSON.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class Statistics(
    @SerializedName("ownerships") val ownerships: Int?
)

/*
 * Gson model holding a nullable ownership count from the JSON key ownerships.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class Statistics(
    @SerializedName("ownerships") val ownerships: Int?
)

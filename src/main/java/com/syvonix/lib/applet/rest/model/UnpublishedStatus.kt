/*
 * Gson maps the lastUpdated, modifiedBy and reason keys into this record, and a key missing from
 * the JSON leaves its field null.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class UnpublishedStatus(
    @SerializedName("lastUpdated")
    val lastUpdated: Long?,
    @SerializedName("modifiedBy")
    val modifiedBy: String?,
    @SerializedName("reason")
    val reason: String?
)

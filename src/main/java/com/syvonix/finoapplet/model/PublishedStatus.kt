/*
 * Gson-mapped publish-status record whose three fields are all nullable, so any may be absent.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class PublishedStatus(
    @SerializedName("lastUpdated") val lastUpdated: Long?,
    @SerializedName("modifiedBy") val modifiedBy: String?,
    @SerializedName("reason") val reason: String?
)

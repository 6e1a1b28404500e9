/*
 * Gson-mapped publish state; each field is nullable, so callers must handle missing values.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class PublishedStatus(
    @SerializedName("lastUpdated") val lastUpdated: Long?,
    @SerializedName("modifiedBy") val modifiedBy: String?,
    @SerializedName("reason") val reason: String?
)

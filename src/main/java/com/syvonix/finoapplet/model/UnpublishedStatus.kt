/*
 * Gson model shaped like Status but without a value field, with every property nullable.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class UnpublishedStatus(
    @SerializedName("lastUpdated") val lastUpdated: Long?,
    @SerializedName("modifiedBy") val modifiedBy: String?,
    @SerializedName("reason") val reason: String?
)

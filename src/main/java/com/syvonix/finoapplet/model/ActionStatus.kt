/*
 * Gson-mapped record of when an action last changed, who changed it, and why.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a JSON key that is absent leaves that property null.
 */
data class ActionStatus constructor(
        @SerializedName("lastUpdated")
        val lastUpdated: Long?,
        @SerializedName("modifiedBy")
        val modifiedBy: String?,
        @SerializedName("reason")
        val reason: String?
)

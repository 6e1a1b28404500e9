/*
 * Gson-mapped name and url pair; either may be null.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class SourceFile(
    @SerializedName("name") val name: String?,
    @SerializedName("url") val url: String?
)

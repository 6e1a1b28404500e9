/*
 * Request body that names which app to install for which user.
 */
package com.syvonix.finoapplet.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * customData defaults to null, so callers may leave it out.
 */
data class InstallAppletReq(
    @SerializedName("appId") val appId: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("customData") val customData: JsonElement? = null
)

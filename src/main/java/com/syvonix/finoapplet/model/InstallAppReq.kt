/*
 * Pairs an app id with a user id; Gson's default serializer leaves out customData when it is null.
 */
package com.syvonix.finoapplet.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class InstallAppReq(
    @SerializedName("appId")
    val appId: String,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("customData")
    val customData: JsonElement? = null
)

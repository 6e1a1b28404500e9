/*
 * Maps the JSON record of one installed applet, with the same fields and serialized names as
 * InstallAppResp, so both classes read the same payload shape.
 */
package com.syvonix.finoapplet.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * appId is the only non-null field, and customData is kept as raw JSON.
 */
data class InstallAppletResp(
    @SerializedName("appId") val appId: String,
    @SerializedName("customData") val customData: JsonElement?,
    @SerializedName("date") val date: Long?,
    @SerializedName("lastAppMessageTime") val lastAppMessageTime: Long?,
    @SerializedName("ownershipId") val ownershipId: String?,
    @SerializedName("roomId") val roomId: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("uninstallDate") val uninstallDate: Long?,
    @SerializedName("userId") val userId: String?
)

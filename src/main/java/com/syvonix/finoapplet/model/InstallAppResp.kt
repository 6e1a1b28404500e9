/*
 * Maps, through Gson field-name annotations, the JSON record of one installed app, covering its
 * owner, room, status and install and uninstall times.
 */
package com.syvonix.finoapplet.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Only appId is non-null; callers must null-check every other field, and customData stays untyped
 * JSON.
 */
data class InstallAppResp(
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

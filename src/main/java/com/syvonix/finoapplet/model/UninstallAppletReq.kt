/*
 * Gson request body naming an applet and a user, both as non-null strings.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class UninstallAppletReq(
    @SerializedName("appId") val appId: String,
    @SerializedName("userId") val userId: String
)

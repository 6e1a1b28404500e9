/*
 * Gson-mapped request naming a user and an applet, with both keys nullable.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class FavoriteAppletReq constructor(
        @SerializedName("userId")
        val userId: String?,
        @SerializedName("appId")
        val appId: String?
)

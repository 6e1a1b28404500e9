/*
 * Request body that carries a single fcid, written by Gson under the key "fcid".
 */
package com.syvonix.finochat.model.account

import com.google.gson.annotations.SerializedName

data class AddMemberForcedRequest(
    @SerializedName("fcid") val fcid: String
)

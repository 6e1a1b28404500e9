/*
 * Holds a list of store app records with a total count.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

data class FinStoreAppResp(
    @SerializedName("list")
    val list: List<FinStoreApp>,
    @SerializedName("total")
    val total: Int
)

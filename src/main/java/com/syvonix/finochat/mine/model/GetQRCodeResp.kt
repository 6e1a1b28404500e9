/*
 * Gson-mapped response body that carries a single fcid string.
 */
package com.syvonix.finochat.mine.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetQRCodeResp(@SerializedName("fcid") val fcid: String) : Serializable

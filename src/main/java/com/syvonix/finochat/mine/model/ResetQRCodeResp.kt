/*
 * Gson-mapped response body returning the fcid after a reset.
 */
package com.syvonix.finochat.mine.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ResetQRCodeResp(@SerializedName("fcid") val fcid: String) : Serializable

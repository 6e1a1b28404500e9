/*
 * Gson-mapped request body that sends one fcid string for reset.
 */
package com.syvonix.finochat.mine.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ResetQRCodeRequest(@SerializedName("fcid") val fcid: String) : Serializable

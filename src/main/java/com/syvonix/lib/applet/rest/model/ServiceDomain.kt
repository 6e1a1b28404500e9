/*
 * Gson model holding domain lists per channel (download, request, socket, upload); each list may
 * be null when absent.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class ServiceDomain(
    @SerializedName("download") val download: List<String>?,
    @SerializedName("request") val request: List<String>?,
    @SerializedName("socket") val socket: List<String>?,
    @SerializedName("upload") val upload: List<String>?
)

/*
 * Gson model of a source file entry with name, URL, upload time and MD5 checksum, all nullable.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class SourceFile(
    @SerializedName("name") val name: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("uploadDate") val uploadDate: Long?,
    @SerializedName("fileMd5") val fileMd5: String?
)

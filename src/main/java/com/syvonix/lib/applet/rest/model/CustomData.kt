/*
 * Gson-mapped applet details: descriptions, preview and source file lists, homepage, runtime
 * domain groups, and an extension config kept as raw JSON.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Each property is nullable, so callers must handle a missing value for any key.
 */
data class CustomData(
    @SerializedName(value = "detailDescription")
    val detailDescription: String?,//功能描述，即Applet App 的详细功能描述
    @SerializedName(value = "preview")
    val preview: List<String>?,
    @SerializedName(value = "sourceFile")
    val sourceFile: List<SourceFile>?,
    @SerializedName(value = "versionDescription")
    val versionDescription: String?,//版本描述，即更新日志摘要
    @SerializedName(value = "homepage")
    val homepage: String?,//首页
    @SerializedName(value = "appRuntimeDomain")
    val appRuntimeDomain: AppRuntimeDomain?,
    @SerializedName(value = "extConfig")
    val extConfig: JsonObject?
) {}

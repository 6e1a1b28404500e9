/*
 * Gson-mapped extra applet details: a long description, preview and source file lists, version
 * notes, and a homepage.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, including both lists, so code reading them must handle a null list
 * as well as an empty one.
 */
data class CustomData constructor(
        @SerializedName("detailDescription")
        val detailDescription: String?,
        @SerializedName("preview")
        val preview: List<String>?,
        @SerializedName("sourceFile")
        val sourceFile: List<SourceFile>?,
        @SerializedName("versionDescription")
        val versionDescription: String?,
        @SerializedName("homepage")
        val homepage: String?
)

/*
 * Describes one app record read from JSON through Gson, with each property bound to the JSON key
 * named in its SerializedName annotation. Nested values such as status, custom data and statistics
 * come from their own model types. Only appId is non-null; every other field may be absent.
 */
package com.syvonix.finoapplet.model

import com.google.gson.annotations.SerializedName

/**
 * Because each property is pinned to an explicit JSON key, renaming a Kotlin property does not
 * change the key Gson reads. A field missing from the JSON is left null, so callers must handle
 * null on everything except appId.
 */
data class FinStoreApp(
    @SerializedName("appId")
    val appId: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("sequence")
    val sequence: Int?,
    @SerializedName("appClass")
    val appClass: String?,
    @SerializedName("appType")
    val appType: String?,
    @SerializedName("status")
    val status: Status?,
    @SerializedName("publishedStatus")
    val publishedStatus: PublishedStatus?,
    @SerializedName("unpublishedStatus")
    val unpublishedStatus: UnpublishedStatus?,
    @SerializedName("actionStatus")
    val actionStatus: ActionStatus?,
    @SerializedName("developerId")
    val developerId: String?,
    @SerializedName("created")
    val created: Long?,
    @SerializedName("customData")
    val customData: CustomData?,
    @SerializedName("version")
    val version: String?,
    @SerializedName("sensitiveInfo")
    val sensitiveInfo: List<String>?,
    @SerializedName("corporationId")
    val corporationId: String?,
    @SerializedName("coreDescription")
    val coreDescription: String?,
    @SerializedName("used")
    val used: Boolean?,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("platform")
    val platform: List<String>?,
    @SerializedName("marketId")
    val marketId: String?,
    @SerializedName("fcId")
    val fcId: String?,
    @SerializedName("installed")
    val installed: Boolean?,
    @SerializedName("installedDate")
    val installedDate: Long?,
    @SerializedName("statistics")
    val statistics: Statistics?
)

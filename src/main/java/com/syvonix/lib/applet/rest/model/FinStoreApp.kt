/*
 * Converts a store listing record, read from JSON by Gson through its SerializedName keys, into a
 * FinApplet database entity. toFinApplet merges the record's fields with local data from an
 * already stored applet looked up by appId: its path, last-used time and use count. Relative logo
 * and source file URLs get the configured apiUrl prepended.
 */
package com.syvonix.lib.applet.rest.model

import android.webkit.URLUtil
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.db.DbManager
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.device.SdkDependencies
import com.syvonix.lib.applet.display.NumberUtils
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson leaves a property null when its key is missing from the
 * JSON, so toFinApplet supplies defaults such as false, zero or an empty string where the entity
 * needs them.
 */
data class FinStoreApp(
    @SerializedName("appId")
    val appId: String?,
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
    val statistics: Statistics?,
    @SerializedName("groupId")
    val groupId: String?,
    @SerializedName("groupName")
    val groupName: String?,
    @SerializedName("inGrayRelease")
    val inGrayRelease: Boolean?

) {

    // The FinApplet arguments are positional, so reordering them changes which entity field each
    // value lands in.
    fun toFinApplet(): FinApplet {
        // Only the first source file entry is used; a null or empty list leaves the download URL
        // and fileMd5 null.
        val sourceFile = customData?.sourceFile?.firstOrNull()
        // Local usage data of an already stored applet is carried over
        val finApplet = DbManager.getDaoSession()?.finAppletDao?.load(appId)
        // The whole record, including fields FinApplet has no parameter for, is kept as JSON under
        // the key finStoreApp.
        val extras = hashMapOf<String, Any?>(
            "finStoreApp" to SdkDependencies.getGSon().toJson(this)
        )
        return FinApplet(
            appId,
            name,
            appType,
            logo?.let { if (URLUtil.isNetworkUrl(it)) it else FinAppClient.finAppConfig?.apiUrl + it },
            customData?.detailDescription,
            sourceFile?.url?.let { if (URLUtil.isNetworkUrl(it)) it else FinAppClient.finAppConfig?.apiUrl + it }
            ,
            developerId,
            groupName,
            status?.value,
            finApplet?.path ?: "",
            version,
            customData?.versionDescription ?: "",
            NumberUtils.orZero(sequence).toInt(),
            inGrayRelease ?: false,
            appClass,
            customData?.preview?.firstOrNull(),
            "",
            sourceFile?.fileMd5,
            null,
            null,
            extras,
            NumberUtils.orZero(finApplet?.timeLastUsed).toLong(),
            NumberUtils.orZero(finApplet?.numberUsed).toInt()
        )
    }
}

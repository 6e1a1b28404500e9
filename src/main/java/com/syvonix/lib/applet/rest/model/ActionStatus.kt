package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

/**
 * @description 活动状态
 * <p/>
 */
data class ActionStatus(
    @SerializedName(value = "lastUpdated")
    val lastUpdated: Long?,//最后更新时间
    @SerializedName(value = "modifiedBy")
    val modifiedBy: String?,
    @SerializedName(value = "reason")
    val reason: String?
) {}

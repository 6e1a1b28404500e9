package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

/**
 * @description 域名
 * <p/>
 */
data class AppRuntimeDomain(
    @SerializedName(value = "service")
    val service: ServiceDomain?,
    @SerializedName(value = "business")
    val business: BusinessDomain?,
    @SerializedName(value = "whitelist")
    val whitelist: WhitelistDomain?
) {}

/*
 * Gson maps the JSON "domains" array into a nullable list of strings.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class BusinessDomain(
    @SerializedName(value = "domains")
    val domains: List<String>?//业务域名
) {}

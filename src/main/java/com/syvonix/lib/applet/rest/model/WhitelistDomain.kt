/*
 * Gson maps the JSON key domains into this list, which stays null when that key is absent.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class WhitelistDomain(

    @SerializedName("domains")
    val domains: List<String>?
)

/*
 * Holds the license config as a string, read from the JSON key configCiphertext and empty by
 * default.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class LicenseConfigCipherText(
        //证书密文
        @SerializedName("configCiphertext")
        val configCipherText: String = ""
)

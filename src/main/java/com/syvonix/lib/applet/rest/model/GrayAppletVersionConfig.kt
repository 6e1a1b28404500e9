/*
 * A single config key with an untyped value, sent in gray-version requests.
 */
package com.syvonix.lib.applet.rest.model

data class GrayAppletVersionConfig (
        val key: String,
        val value: Any
)

/*
 * Reply for one applet, carrying its appId and an integer version number.
 */
package com.syvonix.lib.applet.rest.model

data class GrayAppletVersionResp (
		val appId: String,
		val version: Int
)

/*
 * Single-applet request body; its init block stamps the time in seconds and a random UUID, then
 * signs appId, timestamp and uuid together.
 */
package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.network.ApiHelper
import java.util.UUID

data class GrayAppletVersionReq(
        val appId: String,
        val confList: List<GrayAppletVersionConfig>,
        val exp: Exp
): BaseReq() {
    init {
        timestamp = System.currentTimeMillis() / 1000
        uuid = UUID.randomUUID().toString()
        sign = ApiHelper.buildSignature("appId=${appId}", "timestamp=$timestamp", "uuid=$uuid")
    }
}

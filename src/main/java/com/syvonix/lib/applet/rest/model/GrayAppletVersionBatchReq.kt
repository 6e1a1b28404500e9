/*
 * Request body asking the server for gray versions of several applets at once; construction fills
 * the inherited timestamp, uuid and sign fields.
 */
package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.network.ApiHelper
import java.util.UUID

data class GrayAppletVersionBatchReq(
    val reqList: List<GrayAppletVersionBatchReqListItem>,
    val exp: Exp
): BaseReq() {
    init {
        timestamp = System.currentTimeMillis() / 1000
        uuid = UUID.randomUUID().toString()
        sign = ApiHelper.buildSignature("timestamp=$timestamp", "uuid=$uuid")
    }
}

/*
 * Wraps a private report record in a request that stamps itself at construction: it sets the time
 * and a fresh UUID, then signs both.
 */
package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.modules.report.model.PrivateReportRecord
import com.syvonix.lib.applet.network.ApiHelper
import java.util.UUID

data class PrivateReportReq(
    val data: PrivateReportRecord,
    val exp: PrivateReportExp = PrivateReportExp()
) : BaseReq() {

    init {
        initData()
    }

    fun initData() {
        // The timestamp is in seconds, not milliseconds.
        timestamp = (System.currentTimeMillis() / 1000)
        uuid = UUID.randomUUID().toString()
        sign = ApiHelper.buildSignature(
            "timestamp=${timestamp}",
            "uuid=${uuid}"
        )
    }

}

/*
 * Wraps a report record for sending; construction stamps, randomizes and signs the request.
 */
package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.modules.report.model.CommonReportRecord
import com.syvonix.lib.applet.network.ApiHelper
import java.util.UUID

data class CommonReportReq(
    val data: CommonReportRecord,
    val exp: CommonReportExp = CommonReportExp()
) : BaseReq() {

    init {
        // The millisecond clock is divided by 1000, so the timestamp is in seconds.
        timestamp = System.currentTimeMillis() / 1000
        uuid = UUID.randomUUID().toString()
        // Runs only after both fields are set, since the signature covers just timestamp and uuid.
        sign = ApiHelper.buildSignature(
            "timestamp=${timestamp}",
            "uuid=${uuid}"
        )
    }

}

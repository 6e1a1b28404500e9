/*
 * Wraps a string callback as a CommonRsp handler that discards the response and passes an empty
 * string.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.model.CommonRsp

class CommonRspEmptyCallback(private val callback: (String?) -> Unit) : (CommonRsp) -> Unit {
    override fun invoke(it: CommonRsp) {
        callback("")
    }
}

/*
 * Wraps a string callback as a CommonRsp handler that forwards only the response's error field.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.model.CommonRsp

class CommonRspErrorCallback(private val callback: (String?) -> Unit) : (CommonRsp) -> Unit {
    override fun invoke(it: CommonRsp) {
        callback(it.error)
    }
}

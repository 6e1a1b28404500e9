/*
 * Passes the duplicate-check response's exist flag straight to the callback, with no other
 * processing and no logging.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.DuplicateRsp
import io.reactivex.functions.Consumer

/** 处理检查结果 */
internal class DuplicateCheckHandler(private val callback: (Boolean) -> Unit) :
    Consumer<DuplicateRsp> {

    override fun accept(duplicateRsp: DuplicateRsp) {
        callback.invoke(duplicateRsp.exist)
    }

}

/*
 * Reports a failed staff detail query to the callback as a null staff, then logs the error under
 * the ConsultServiceImpl tag.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerserviceapi.Staff
import io.reactivex.functions.Consumer

/** 员工卡片错误 */
internal class StaffDetailErrorHandler(private val callback: (Staff?) -> Unit) :
    Consumer<Throwable> {

    override fun accept(it: Throwable) {
        callback.invoke(null)
        Log.e("ConsultServiceImpl", "staffDetail", it)
    }

}

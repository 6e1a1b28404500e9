/*
 * Reports a failed initiate-evaluate request to the callback as false first, then logs the error
 * under the ConsultServiceImpl tag.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

/** 开始评价失败 */
internal class InitiateEvaluateErrorHandler(private val callback: (Boolean) -> Unit) :
    Consumer<Throwable> {

    override fun accept(it: Throwable) {
        callback.invoke(false)
        Log.e("ConsultServiceImpl", "initiateEvaluate", it)
    }

}

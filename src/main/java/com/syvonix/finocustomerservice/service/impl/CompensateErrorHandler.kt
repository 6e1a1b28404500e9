/*
 * Turns a failed compensate request into a logged error plus a false result passed to the
 * callback.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

/** 补偿失败 */
internal class CompensateErrorHandler(private val callback: (Boolean) -> Unit) : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        Log.e("ConsultServiceImpl", "compensate", it)
        callback.invoke(false)
    }

}

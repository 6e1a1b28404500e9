/*
 * Logs a failed retail detail query and reports (null, null), the same result RetailCardHandler
 * gives when a response has no visiting card.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.card.CustomerCardView
import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

/** 查询零售详情失败 */
internal class RetailDetailErrorHandler(private val callback: (CustomerCardView?, String?) -> Unit) :
    Consumer<Throwable> {

    override fun accept(it: Throwable) {
        Log.e("ConsultServiceImpl", "retailDetail", it)
        callback.invoke(null, null)
    }

}

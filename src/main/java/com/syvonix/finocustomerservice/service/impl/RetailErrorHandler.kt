/*
 * Reports a failed card query to the callback as (null, null) without logging, matching the
 * no-card result.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.card.CustomerCardView
import io.reactivex.functions.Consumer

/** 卡片查询失败 */
internal class RetailErrorHandler(private val callback: (CustomerCardView?, String?) -> Unit) :
    Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        callback.invoke(null, null)
    }

}

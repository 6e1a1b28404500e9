/*
 * Passes the orderId from an unhandled-order response to the callback, whose parameter type allows
 * null.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.UnHandledOrderRsp
import io.reactivex.functions.Consumer

/** 处理未处理订单 */
internal class OrderIdHandler(private val callback: (String?) -> Unit) : Consumer<UnHandledOrderRsp> {

    override fun accept(it: UnHandledOrderRsp) {
        callback.invoke(it.orderId)
    }

}

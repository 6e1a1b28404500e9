package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.UnHandledOrderRsp
import n.b.k0.Consumer

/** 处理未处理订单 */
internal class OrderIdHandler(private val callback: (String?) -> Unit) : Consumer<UnHandledOrderRsp> {

    /**
     * orderId may be null and is passed on unchanged.
     */
    override fun accept(it: UnHandledOrderRsp) {
        callback.invoke(it.orderId)
    }

}

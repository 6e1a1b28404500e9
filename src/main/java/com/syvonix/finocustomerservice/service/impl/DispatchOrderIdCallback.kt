/*
 * RxJava consumer that unwraps a dispatch-order response and hands only its orderId to the string
 * callback, whose parameter accepts null.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.RequestDispatchOrderRsp
import io.reactivex.functions.Consumer

class DispatchOrderIdCallback(private val callback: (String?) -> Unit) : Consumer<RequestDispatchOrderRsp> {
    override fun accept(rsp: RequestDispatchOrderRsp) {
        callback(rsp.orderId)
    }
}

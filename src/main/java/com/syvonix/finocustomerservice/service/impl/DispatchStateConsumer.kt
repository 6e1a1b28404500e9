/*
 * Forwards each dispatch-state response, possibly null, unchanged to the callback;
 * DispatchStateErrorHandler passes null on error.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerserviceapi.DispatchStateResp
import io.reactivex.functions.Consumer

internal class DispatchStateConsumer(private val callback: (DispatchStateResp?) -> Unit) : Consumer<DispatchStateResp> {

    override fun accept(t: DispatchStateResp?) {
        callback.invoke(t)
    }

}

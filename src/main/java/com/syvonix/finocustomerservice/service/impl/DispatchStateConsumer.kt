package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerserviceapi.DispatchStateResp
import n.b.k0.Consumer

internal class DispatchStateConsumer(private val callback: (DispatchStateResp?) -> Unit) : Consumer<DispatchStateResp> {

    override fun accept(t: DispatchStateResp?) {
        // Passes the response through, null included.
        callback.invoke(t)
    }

}

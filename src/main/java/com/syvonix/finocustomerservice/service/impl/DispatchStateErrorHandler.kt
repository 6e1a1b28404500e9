/*
 * Logs a failed dispatch-state request, then passes null to the callback, so an error reaches
 * callers like a null response.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerserviceapi.DispatchStateResp
import io.reactivex.functions.Consumer

internal class DispatchStateErrorHandler(private val callback: (DispatchStateResp?) -> Unit) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.e("ConsultServiceImpl", "getDispatchState", t)
        callback.invoke(null)
    }

}

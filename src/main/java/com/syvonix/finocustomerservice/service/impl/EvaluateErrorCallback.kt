/*
 * Logs a failed evaluation request yet invokes the callback with true, so callers receive true
 * even when the request errors.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal class EvaluateErrorCallback(private val callback: (Boolean) -> Unit) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("ConsultServiceImpl", "initiateEvaluate", t)
        callback.invoke(true)
    }

}

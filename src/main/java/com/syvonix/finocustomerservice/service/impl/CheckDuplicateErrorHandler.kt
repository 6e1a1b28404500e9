/*
 * Only logs a failed duplicate check under the ConsultServiceImpl tag; no callback hears of it.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal object CheckDuplicateErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.e("ConsultServiceImpl", "checkDuplicate", t)
    }

}

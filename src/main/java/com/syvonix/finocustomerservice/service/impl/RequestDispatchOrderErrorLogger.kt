/*
 * Singleton RxJava error consumer that logs a failed requestDispatchOrder call at error level
 * under the ConsultServiceImpl tag.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

object RequestDispatchOrderErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("ConsultServiceImpl", "requestDispatchOrder", it)
    }
}

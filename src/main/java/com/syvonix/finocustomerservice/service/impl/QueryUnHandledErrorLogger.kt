/*
 * Singleton RxJava error consumer that logs a failed queryUnHandled call under the
 * ConsultServiceImpl tag.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

object QueryUnHandledErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("ConsultServiceImpl", "queryUnHandled", it)
    }
}

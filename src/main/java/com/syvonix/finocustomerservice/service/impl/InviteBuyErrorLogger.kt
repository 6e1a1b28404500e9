/*
 * Singleton RxJava error consumer that logs an INVITE_BUY failure with its Throwable under the
 * ConsultServiceImpl tag.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

object InviteBuyErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("ConsultServiceImpl", "INVITE_BUY", t)
    }
}

/*
 * Only logs errors from entering a consult room, under the ConsultServiceImpl tag; no callback is
 * notified.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal object EnterRoomErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.e("ConsultServiceImpl", "enterConsultRoom", t)
    }

}

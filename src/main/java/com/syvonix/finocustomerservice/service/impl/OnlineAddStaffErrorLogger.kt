/*
 * Only logs errors with the ONLINE_ADD_STAFF label under the ConsultServiceImpl tag; no caller is
 * notified.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal object OnlineAddStaffErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.e("ConsultServiceImpl", "ONLINE_ADD_STAFF", t)
    }

}

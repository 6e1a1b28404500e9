/*
 * Only logs errors with the INVITE_OPEN_ACCOUNT label under the ConsultServiceImpl tag; no
 * callback is told.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal object InviteOpenAccountErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.e("ConsultServiceImpl", "INVITE_OPEN_ACCOUNT", t)
    }

}

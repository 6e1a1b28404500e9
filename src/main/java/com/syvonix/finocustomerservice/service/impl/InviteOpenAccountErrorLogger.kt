package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.utils.Log
import n.b.k0.Consumer

/**
 * Shares the ConsultServiceImpl log tag; the message names the operation.
 */
internal object InviteOpenAccountErrorLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.e("ConsultServiceImpl", "INVITE_OPEN_ACCOUNT", t)
    }

}

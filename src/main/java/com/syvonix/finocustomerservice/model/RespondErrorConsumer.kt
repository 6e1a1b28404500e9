/*
 * Logs each Throwable it receives under tag FunctionItem with message INVITE_OPEN_ACCOUNT, and
 * nothing is rethrown.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

internal object RespondErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("FunctionItem", "INVITE_OPEN_ACCOUNT", t)
    }

}

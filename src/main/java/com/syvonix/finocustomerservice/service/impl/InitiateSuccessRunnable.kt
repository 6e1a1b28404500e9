package com.syvonix.finocustomerservice.service.impl

import n.b.k0.Action

/**
 * Completion of the initiate call is reported as true.
 */
internal class InitiateSuccessRunnable(private val callback: (Boolean) -> Unit) : Action {

    override fun run() {
        callback.invoke(true)
    }

}

/*
 * Completion action that reports success by passing true to the callback.
 */
package com.syvonix.finocustomerservice.service.impl

import io.reactivex.functions.Action

internal class InitiateSuccessRunnable(private val callback: (Boolean) -> Unit) : Action {

    override fun run() {
        callback.invoke(true)
    }

}

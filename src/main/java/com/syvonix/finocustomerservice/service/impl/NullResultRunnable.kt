package com.syvonix.finocustomerservice.service.impl

import n.b.k0.Action

/**
 * Completion action that signals the callback with null, carrying no result.
 */
class NullResultRunnable(private val callback: (String?) -> Unit) : Action {
    override fun run() {
        callback(null)
    }
}

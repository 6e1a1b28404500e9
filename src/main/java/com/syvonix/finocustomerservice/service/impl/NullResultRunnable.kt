/*
 * RxJava Action that, when run, reports a null result to the string callback.
 */
package com.syvonix.finocustomerservice.service.impl

import io.reactivex.functions.Action

class NullResultRunnable(private val callback: (String?) -> Unit) : Action {
    override fun run() {
        callback(null)
    }
}

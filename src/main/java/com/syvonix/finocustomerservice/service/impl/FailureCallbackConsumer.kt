/*
 * Turns any error, including a null Throwable, into false for the callback; the error itself is
 * discarded.
 */
package com.syvonix.finocustomerservice.service.impl

import io.reactivex.functions.Consumer

internal class FailureCallbackConsumer(private val callback: (Boolean) -> Unit) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        callback.invoke(false)
    }

}

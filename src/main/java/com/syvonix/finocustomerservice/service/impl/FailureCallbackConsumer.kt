package com.syvonix.finocustomerservice.service.impl

import n.b.k0.Consumer

internal class FailureCallbackConsumer(private val callback: (Boolean) -> Unit) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // The throwable is not logged; the callback only gets false.
        callback.invoke(false)
    }

}

/*
 * Error consumer that drops every Throwable it receives without logging or rethrowing.
 */
package com.syvonix.finocustomerservice.service.impl

import io.reactivex.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        // no-op
    }
}

/*
 * Rx error consumer that drops every error, so these failures stay silent.
 */
package com.syvonix.finocustomerservice.orders

import io.reactivex.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

}

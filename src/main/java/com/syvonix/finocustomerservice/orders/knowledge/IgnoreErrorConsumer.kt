/*
 * Swallows errors from a subscription so a failure reports nothing.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}

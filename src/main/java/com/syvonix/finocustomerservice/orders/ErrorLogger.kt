/*
 * Logs the localized message of each Rx error it receives under the order-detail tag; it is the
 * grab request's error handler.
 */
package com.syvonix.finocustomerservice.orders

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("OrderDetailActivity", it.localizedMessage)
    }

}

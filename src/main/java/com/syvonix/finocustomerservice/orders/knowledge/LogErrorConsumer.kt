/*
 * Rx error handler that logs the throwable's localized message under the AnswerActivity tag.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

object LogErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("AnswerActivity", it.localizedMessage)
    }
}

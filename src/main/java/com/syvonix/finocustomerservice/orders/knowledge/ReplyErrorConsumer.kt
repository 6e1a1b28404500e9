/*
 * Rx error handler that logs the localized message of a failed reply under the AnswerActivity tag.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

object ReplyErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("AnswerActivity", it.localizedMessage)
    }
}

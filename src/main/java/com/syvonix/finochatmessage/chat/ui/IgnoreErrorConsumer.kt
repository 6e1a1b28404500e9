/*
 * An RxJava Throwable consumer that discards every error it receives, without logging anything.
 */
package com.syvonix.finochatmessage.chat.ui

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {


    override fun accept(t: Throwable) {
        // Errors are deliberately ignored
    }
}

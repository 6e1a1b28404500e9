/*
 * Logs errors from the bot navigation stream under the RoomActivity tag, acting as an RxJava error
 * consumer.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal object BotNavigationErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e("RoomActivity", "get bot navigation", error)
    }
}

/*
 * Logs an Rx stream error's localized message under the ChatsActivity tag.
 */
package com.syvonix.finochat.netdisk.select.chat

import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("ChatsActivity", t.localizedMessage)
    }

}

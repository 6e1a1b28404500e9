/*
 * RxJava error consumer that logs command-loading failures under the RoomActivity tag, with the
 * throwable attached.
 */
package com.syvonix.finochatmessage.chat.ui

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal object CommandErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e("RoomActivity", "get command ", error)
    }

}

/*
 * Error consumer for the debounced Href command query; it only logs the throwable under the
 * GlobalCommandHelper tag.
 */
package com.syvonix.finochatmessage.capture

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal class QueryErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("GlobalCommandHelper", "queryCommand", t)
    }

    companion object {
        val instance = QueryErrorLogger()
    }

}

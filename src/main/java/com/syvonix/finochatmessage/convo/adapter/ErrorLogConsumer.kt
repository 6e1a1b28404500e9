/*
 * Logs errors from the QR-code menu stream under the adapter's tag instead of rethrowing them.
 */
package com.syvonix.finochatmessage.convo.adapter

import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("ImageVideoViewerAdapter", "showSheetMenu:", t)
    }

}

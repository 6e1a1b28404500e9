/*
 * Error consumer that logs failed favourite-switch refreshes at error level and passes the
 * throwable so its stack trace is kept.
 */
package com.syvonix.finochatmessage.detail.view

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

object RefreshFavouriteErrorConsumer : Consumer<Throwable> {
    private const val TAG = "RoomDetailActivity"
    override fun accept(t: Throwable) {
        Log.e(TAG, "refreshFavouriteSwitch", t)
    }
}

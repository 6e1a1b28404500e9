/*
 * An RxJava error consumer that passes the error's message, or an empty string when it has none,
 * to Log.e under the SpaceForwardActivity tag.
 */
package com.syvonix.finochat.netdisk.securityWall

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

internal object LogErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("SpaceForwardActivity", e.message ?: "")
    }
}

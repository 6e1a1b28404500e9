/*
 * Swallows any Rx error passed to it, so failed streams end silently.
 */
package com.syvonix.finochat.netdisk.shareddisk.upload

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}

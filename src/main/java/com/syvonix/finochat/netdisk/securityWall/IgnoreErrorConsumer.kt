/*
 * An RxJava error consumer that discards every error it receives, doing nothing with it.
 */
package com.syvonix.finochat.netdisk.securityWall

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable?) = Unit
}

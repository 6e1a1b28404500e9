/*
 * Error callback that drops the throwable, so RxJava's default error path never runs.
 */
package com.syvonix.finocustomerservice.mine

import io.reactivex.functions.Consumer

internal object IgnoreErrorAction : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}

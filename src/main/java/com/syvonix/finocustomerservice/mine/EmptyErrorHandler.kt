/*
 * RxJava error consumer that swallows each throwable without logging or rethrowing it.
 */
package com.syvonix.finocustomerservice.mine

import io.reactivex.functions.Consumer

object EmptyErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}

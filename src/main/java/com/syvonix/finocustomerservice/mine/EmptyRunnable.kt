/*
 * RxJava action whose run does nothing, for places that require an Action.
 */
package com.syvonix.finocustomerservice.mine

import io.reactivex.functions.Action

object EmptyRunnable : Action {
    override fun run() {

    }
}

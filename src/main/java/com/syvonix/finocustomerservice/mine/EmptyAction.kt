/*
 * Completion callback that does nothing, for requests whose result is ignored.
 */
package com.syvonix.finocustomerservice.mine

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() {
    }
}

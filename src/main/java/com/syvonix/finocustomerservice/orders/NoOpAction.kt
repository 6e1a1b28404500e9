/*
 * Rx action with an empty body, used where completion needs no handling.
 */
package com.syvonix.finocustomerservice.orders

import io.reactivex.functions.Action

object NoOpAction : Action {
    override fun run() {}

}

/*
 * Lets through only similarity responses whose total is above zero, as an Rx filter.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import com.syvonix.finocustomerservice.model.Similarities
import io.reactivex.functions.Predicate

object HasResultsPredicate : Predicate<Similarities> {
    override fun test(it: Similarities): Boolean {
        return it.total > 0
    }
}

/*
 * RxJava predicate that passes only strings exactly equal to "m.favourite", compared
 * case-sensitively.
 */
package com.syvonix.finochatmessage.detail.view

import io.reactivex.functions.Predicate

object FavouriteTagPredicate: Predicate<String> {
    override fun test(t: String): Boolean {
        return "m.favourite" == t
    }
}

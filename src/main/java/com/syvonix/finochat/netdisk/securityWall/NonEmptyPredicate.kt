/*
 * An RxJava predicate that lets only non-empty strings pass through a stream.
 */
package com.syvonix.finochat.netdisk.securityWall

import io.reactivex.functions.Predicate

internal object NonEmptyPredicate : Predicate<String> {
    override fun test(it: String): Boolean = it.isNotEmpty()
}

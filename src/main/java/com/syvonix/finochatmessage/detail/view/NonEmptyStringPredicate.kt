/*
 * RxJava predicate that passes any string with at least one character and filters out empty
 * strings.
 */
package com.syvonix.finochatmessage.detail.view

import android.text.TextUtils
import io.reactivex.functions.Predicate

object NonEmptyStringPredicate : Predicate<String> {
    override fun test(it: String): Boolean {
        return !TextUtils.isEmpty(it)
    }
}

/*
 * Passes only non-empty strings, dropping the empty result of a failed QR decode.
 */
package com.syvonix.finochatmessage.convo.adapter

import android.text.TextUtils
import io.reactivex.functions.Predicate

internal object NonEmptyPredicate : Predicate<String> {
    override fun test(t: String): Boolean {
        return !TextUtils.isEmpty(t)
    }
}

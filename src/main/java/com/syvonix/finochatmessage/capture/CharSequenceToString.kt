/*
 * Converts each emitted CharSequence to a String for RxJava map steps.
 */
package com.syvonix.finochatmessage.capture

import io.reactivex.functions.Function

internal object CharSequenceToString : Function<CharSequence, String> {
    override fun apply(it: CharSequence) = it.toString()
}

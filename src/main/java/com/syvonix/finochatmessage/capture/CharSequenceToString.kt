package com.syvonix.finochatmessage.capture

import n.b.k0.Function

/**
 * Copies the editable text into a String, so later steps don't see further edits.
 */
internal object CharSequenceToString : Function<CharSequence, String> {
    override fun apply(it: CharSequence) = it.toString()
}

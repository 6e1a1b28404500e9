/*
 * Provides a no-op action, used for the sheet's cancel entry.
 */
package com.syvonix.finochatmessage.convo.adapter

internal object EmptyAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}

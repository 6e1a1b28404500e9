/*
 * Error consumer for the selector-result stream; it logs the throwable's message under the
 * activity tag, or an empty message when the throwable has none.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.views

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

internal object ResultErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("NewTagsManagerActivity", e.message ?: "")
    }
}

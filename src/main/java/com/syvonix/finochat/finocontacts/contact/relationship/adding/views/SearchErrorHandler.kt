/*
 * Logs a failed staff search with its keyword and the error's message, leaving the screen
 * unchanged.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.views

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

internal class SearchErrorHandler(private val keyword: String) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("FriendAddingActivity", "search(keyword -> $keyword)", e.localizedMessage)
    }
}

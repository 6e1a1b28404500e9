package com.syvonix.finochat.finocontacts.tags.adapter

/** Told which suggested tag the user picked. */
interface SearchResultCallback {
    fun onItemSelected(selected: CharSequence)
}

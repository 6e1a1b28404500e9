/*
 * Submits a fresh list copy of each new selected-id set to the adapter, so the adapter shows
 * exactly those ids.
 */
package com.syvonix.finowork.task

import com.syvonix.finochat.components.recyclerview.BaseListAdapter

class SelectedListObserver(private val adapter: BaseListAdapter<String>) : (MutableSet<String>) -> Unit {
    fun submitSelected(it: MutableSet<String>) {
        adapter.submitList(it.toList())
    }

    override fun invoke(p1: MutableSet<String>) = submitSelected(p1)

}

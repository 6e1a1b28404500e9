/*
 * On any selection change, makes the adapter redraw every row so check states are rebound; the
 * set's contents are not read.
 */
package com.syvonix.finowork.task

import com.syvonix.finochat.components.recyclerview.BaseListAdapter

class SelectionObserver(private val adapter: BaseListAdapter<*>) : (MutableSet<String>) -> Unit {
    fun onSelectionChanged(it: MutableSet<String>) {
        adapter.notifyDataSetChanged()
    }

    override fun invoke(p1: MutableSet<String>) = onSelectionChanged(p1)

}

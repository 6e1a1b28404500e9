/*
 * Passes each emitted PagedList to the adapter's submitList, where the async differ compares it
 * with the current list and updates only the rows that changed.
 */
package com.syvonix.finowork.task

import androidx.paging.PagedList

import com.syvonix.finochat.components.recyclerview.BasePagedListAdapter
import com.syvonix.finochat.components.recyclerview.TypeData

internal class ListSubmitter(private val adapter: BasePagedListAdapter<TypeData>): (PagedList<TypeData>) -> Unit {
    override fun invoke(pagedList: PagedList<TypeData>) {
        adapter.submitList(pagedList)
    }
}

/*
 * Does nothing on bind and serves as the binder for header rows, whose text is fixed when the view
 * is created; callers share the single INSTANCE.
 */
package com.syvonix.finowork.task

import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.TypeData

internal class EmptyItemBinder : (BaseAdapter.ViewHolder, TypeData, Int) -> Unit {
    companion object {
        val INSTANCE = EmptyItemBinder()
    }

    override fun invoke(holder: BaseAdapter.ViewHolder, typeData: TypeData, position: Int) =
        bind(holder, typeData, position)

    fun bind(holder: BaseAdapter.ViewHolder, typeData: TypeData, position: Int) {
    }
}

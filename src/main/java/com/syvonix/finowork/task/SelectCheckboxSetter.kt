/*
 * Sets a row's checkbox while suppress[0] is true, so a listener that checks the same shared array
 * ignores the programmatic change.
 */
package com.syvonix.finowork.task

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_task.view.*

internal class SelectCheckboxSetter(private val holder: RecyclerView.ViewHolder,private val suppress: BooleanArray) {

    fun applyChecked(checked: Boolean) {
        suppress[0] = true
        holder.itemView.cb_select.isChecked = checked
        suppress[0] = false
    }
}

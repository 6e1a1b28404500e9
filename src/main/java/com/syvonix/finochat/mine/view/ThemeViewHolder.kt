/*
 * Holds a theme row and exposes its item view as a TextView; the cast throws if the view is
 * anything else.
 */
package com.syvonix.finochat.mine.view

import android.view.View
import android.widget.TextView
import com.syvonix.finochat.components.recyclerview.BaseAdapter

class ThemeViewHolder(itemView: View) : BaseAdapter.ViewHolder(itemView) {
    val textView = itemView as TextView
}

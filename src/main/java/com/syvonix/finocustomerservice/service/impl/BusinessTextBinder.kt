/*
 * Binds one business string into a list row: the adapter calls it for each item, and it writes the
 * string into that row's tv_business text view.
 */
package com.syvonix.finocustomerservice.service.impl

import android.widget.TextView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finocustomerservice.R

/** 绑定文本 */
internal object BusinessTextBinder : (BaseAdapter.ViewHolder, String, Int) -> Unit {

    override fun invoke(holder: BaseAdapter.ViewHolder, data: String, position: Int) {
        val textView = holder.itemView.findViewById<TextView>(R.id.tv_business)
        textView.text = data
    }

}

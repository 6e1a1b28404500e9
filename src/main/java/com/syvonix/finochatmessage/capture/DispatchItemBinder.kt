/*
 * Binds a DispatchCommandContent row by writing its name and detail, separated by one space, into
 * the R.id.command TextView; the position is ignored and one shared stateless instance is used.
 */
package com.syvonix.finochatmessage.capture

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.model.command.DispatchCommandContent
import org.jetbrains.anko.find

internal class DispatchItemBinder : (RecyclerView.ViewHolder, DispatchCommandContent, Int) -> Unit {
    override fun invoke(holder: RecyclerView.ViewHolder, data: DispatchCommandContent, pos: Int) {
        with(holder.itemView.find<TextView>(R.id.command)) {
            text = "${data.name} ${data.detail}"
        }
    }

    companion object {
        val instance = DispatchItemBinder()
    }

}

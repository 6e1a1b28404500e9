/*
 * Binds a Command into a list row: the R.id.command TextView gets "/name" in a blue span, then
 * each parameter from ParamNameFormatter joined by ", ", then the describe text; for command
 * "vote" with params a and b this reads "/vote <a>, <b> " followed by the description.
 */
package com.syvonix.finochatmessage.capture

import android.graphics.Color
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.text.SpannableContext
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.model.command.Command
import org.jetbrains.anko.find

internal class CommandItemBinder : (RecyclerView.ViewHolder, Command, Int) -> Unit {
    override fun invoke(holder: RecyclerView.ViewHolder, data: Command, pos: Int) {
        with(holder.itemView.find<TextView>(R.id.command)) {
            text = with(SpannableContext()) {
                span(ForegroundColorSpan(Color.parseColor("#4285f4")), "/${data.command}") +
                        " ${data.params.joinToString(transform = ParamNameFormatter.instance)} ${data.describe}"
            }
        }
    }

    companion object {
        /**
         * One stateless binder is shared by every adapter; the position argument is ignored.
         */
        val instance = CommandItemBinder()
    }
}

/*
 * Runnable that shows or hides a feed item's full-text toggle, depending on whether the content
 * text is non-empty and the content view reaches its maximum line count.
 */
package com.syvonix.finocustomerservice.feed

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.FeedContent

internal class TextExpandVisibility(val holder: BaseAdapter.ViewHolder, val content: FeedContent) :
    Runnable {
    /**
     * lineCount reflects the last layout and is 0 before one happens. With maxLines 3, a count of
     * 3 shows the toggle even if nothing is cut, while a count of 2 hides it.
     */
    override fun run() {
        // The "full text" toggle is only shown when the content fills all allowed lines
        holder.itemView.findViewById<TextView>(R.id.tv_full).visibility =
            if (!content.text.isNullOrEmpty()
                && holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).lineCount >= holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).maxLines
            ) View.VISIBLE else View.GONE
    }
}

/*
 * Runnable that sets a feed item's full-text toggle visible only when the content has text and its
 * text view has reached its line limit; otherwise the toggle is GONE.
 */
package com.syvonix.finocustomerservice.feed

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.FeedContent

internal class TextExpandVisibilityAlt(
    private val holder: BaseAdapter.ViewHolder,
    private val content: FeedContent
) :
    Runnable {
    /**
     * The check uses lineCount from the view's latest layout, which is 0 before any layout. For
     * example, maxLines 4 with 4 lines shows the toggle, and 3 lines hides it.
     */
    override fun run() {
        // The "full text" toggle is only shown when the content fills all allowed lines
        holder.itemView.findViewById<TextView>(R.id.tv_full).visibility =
            if (!content.text.isNullOrEmpty()
                && holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).lineCount >= holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).maxLines
            ) View.VISIBLE else View.GONE
    }
}

package com.syvonix.finocustomerservice.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finocustomerservice.model.FeedTag

// Binds a feed tag to a holder whose item view is a TextView, shown as "#name".
object FeedTagBinder : (RecyclerView.ViewHolder, FeedTag, Int) -> Unit {
    /**
     * The holder's itemView must be a TextView; any other view makes the cast throw
     * ClassCastException.
     */
    override fun invoke(holder: RecyclerView.ViewHolder, data: FeedTag, position: Int) {
        (holder.itemView as TextView).text = "#${data.name}"
    }
}

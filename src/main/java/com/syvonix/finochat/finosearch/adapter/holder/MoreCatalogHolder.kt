/*
 * Binds the "more" row at the end of a result section. Tapping it asks the hosting screen to show
 * more results for that section's filter type.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import android.view.View
import com.syvonix.finochat.finosearch.listener.SearchListener as SearchActionListener
import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.model.MoreCatalog

class MoreCatalogHolder(itemView: View) :
    SearchResultViewHolder(itemView) {
    override fun bind(searchResult: BaseSearchResult, position: Int) {
        // This cast throws if the adapter binds any other result type to this holder.
        val more = searchResult as MoreCatalog
        val filterType = more.filterType
        // The hosting Context must implement SearchListener, or this cast throws when the row is
        // bound.
        val listener = itemView.context as SearchActionListener
        itemView.setOnClickListener(MoreClickListener(listener, filterType))
    }

    /**
     * The listener keeps the filter type it was bound with, so each tap reports that section's
     * type.
     */
    private class MoreClickListener(private val listener: SearchActionListener, private val filterType: String) : View.OnClickListener {

        override fun onClick(view: View?) {
            listener.onMoreClicked(filterType)
        }
    }
}

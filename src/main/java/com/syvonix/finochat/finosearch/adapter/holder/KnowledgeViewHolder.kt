/*
 * Binds a knowledge search result. The title is highlighted against the matched string, the
 * description is shown, the image is loaded from its URL, and a click opens the result's URL in a
 * web view titled with the result title.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.model.KnowledgeResult
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders

class KnowledgeViewHolder(
        itemView: View
) : SearchResultViewHolder(itemView) {

    private val avatarView = itemView.findViewById<ImageView>(R.id.avatar)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)

    override fun bind(searchResult: BaseSearchResult, position: Int) {
        // Any other result type throws ClassCastException here.
        searchResult as KnowledgeResult
        // Empty or whitespace-only matches show the title unhighlighted.
        if (searchResult.matchedStr.isBlank()) {
            titleView.text = searchResult.title
        } else {
            highlight(searchResult.title, searchResult.matchedStr, titleView)
        }
        descriptionView.text = searchResult.description
        ImageLoaders.chatMsgLoader()
            .loadUrlImage(itemView.context, searchResult.image, avatarView)
        itemView.setOnClickListener {
            WebViewActivity.start(itemView.context, searchResult.url, searchResult.title)
        }
    }
}

/*
 * Click listener that opens a feed link's URL in WebViewActivity, using the RecyclerView's
 * context.
 */
package com.syvonix.finocustomerservice.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finocustomerservice.model.FeedContent
import com.syvonix.finocustomerservice.model.FeedLink

internal class FeedLinkClick(
    private val link: FeedLink,
    private val recycler: RecyclerView,
    private val holder: BaseAdapter.ViewHolder,
    private val content: FeedContent
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // recycler.context!! throws if the context is null; the URL is passed exactly as stored on
        // the link.
        WebViewActivity.start(recycler.context!!, link.url)
    }
}

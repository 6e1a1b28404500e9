/*
 * Handles a tap on a feed item. Items whose first content piece is a LINK open its URL in
 * WebViewActivity. Every other item opens the forward-detail page of the adviser_zone applet,
 * identified by the current user, item id and version.
 */
package com.syvonix.finocustomerservice.feed

import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finocustomerservice.model.FeedContent
import java.net.URLEncoder

class FeedItemClickAction(
    private val recycler: RecyclerView,
    fragment: DiscoverFragment
) : ((BaseAdapter.ViewHolder, FeedContent, Int) -> Unit) {

    override operator fun invoke(holder: BaseAdapter.ViewHolder, data: FeedContent, position: Int) {
        onFeedItemClicked(holder, data, position)
    }

    private fun onFeedItemClicked(holder: BaseAdapter.ViewHolder, data: FeedContent, position: Int) {
        val contents = data.contents
        // Null or empty contents, or a first piece of any type other than "LINK", take the applet
        // path; only the first piece is checked.
        if (contents.isNullOrEmpty() || contents[0].type != "LINK") {
            // fcid is the current session's user id, or empty when there is no session; the whole
            // query is URL-encoded as one value.
            val params = URLEncoder.encode(
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId ?: ""}" +
                        "&id=${data.id}" +
                        "&from=FORWARD_LIST" +
                        "&version=${data.version}", "utf-8"
            )
            recycler.context.startApplet("adviser_zone", "/pages/forward/forward-detail", params)
            return
        }
        // A LINK piece without link data ends the click with no fallback to the applet page.
        val link = contents[0].data.link ?: return
        WebViewActivity.start(recycler.context, link.url)
    }
}

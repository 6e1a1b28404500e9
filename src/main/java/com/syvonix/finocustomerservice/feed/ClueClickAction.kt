/*
 * Handles a tap on a clue item in a RecyclerView: it opens the visitor-detail page of the
 * adviser_zone applet for the clicked customer, then records a discover_clue click statistic. The
 * customer's id, name and avatar URL go to the applet as one encoded parameter string.
 */
package com.syvonix.finocustomerservice.feed

import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finocustomerservice.model.Intention
import java.net.URLEncoder

class ClueClickAction(private val recyclerView: RecyclerView) :
    ((BaseAdapter.ViewHolder, Intention, Int) -> Unit) {

    /**
     * invoke only forwards to onClueClicked, so an instance can be passed wherever a (ViewHolder,
     * Intention, Int) -> Unit callback is expected.
     */
    override operator fun invoke(holder: BaseAdapter.ViewHolder, data: Intention, position: Int) {
        onClueClicked(holder, data, position)
    }

    private fun onClueClicked(holder: BaseAdapter.ViewHolder, data: Intention, position: Int) {
        // The whole query, separators included, is URL-encoded once as a single value, e.g.
        // "fcid=7&name=Li" becomes "fcid%3D7%26name%3DLi"; the avatar URL comes from the user
        // avatar loader for retailId.
        val params = URLEncoder.encode(
            "fcid=${data.retailId}" +
                    "&name=${data.retailName}" +
                    "&avatar=${ImageLoaders.userAvatarLoader()
                        .getUrl(data.retailId)}", "utf-8"
        )
        recyclerView.context.startApplet("adviser_zone", "/pages/visitor/visitor-detail", params)
        // The event title is a Chinese sentence built from the customer name and the source and
        // target intention values.
        StatisticsManager.onEvent("click", "discover_clue",
            "id" to data.retailId, "title" to "客户${data.retailName}的意向值从${data.sourceIntention}提升至${data.targetIntention}！")
    }
}

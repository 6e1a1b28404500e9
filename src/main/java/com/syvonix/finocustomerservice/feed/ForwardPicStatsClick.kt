/*
 * Click listener that records a discover_forward_pic click statistic, sending the content id and
 * its title, or an empty string when the title is null.
 */
package com.syvonix.finocustomerservice.feed

import android.view.View
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finocustomerservice.model.FeedContent

internal class ForwardPicStatsClick(val content: FeedContent) : View.OnClickListener {
    override fun onClick(v: View?) {
        StatisticsManager.onEvent(
            "click", "discover_forward_pic",
            "id" to content.id, "title" to (content.title ?: "")
        )
    }
}

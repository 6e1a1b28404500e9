/*
 * Click listener that shows a single feed media item full-screen in MediaViewerActivity, then
 * records a discover_forward_pic click for the owning content.
 */
package com.syvonix.finocustomerservice.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finocustomerservice.model.FeedContent
import com.syvonix.finocustomerservice.model.FeedMedia
import com.syvonix.finocustomerservice.util.getDownloadableUrl
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData

internal class MediaPreviewClickB(
    val media: FeedMedia,
    val fragment: DiscoverFragment,
    private val recycler: RecyclerView,
    private val holder: BaseAdapter.ViewHolder,
    val content: FeedContent
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The viewer gets a list holding just this media item, opened at index 0.
        val data = ArrayList<MediaViewerData>(1)
        // The item's URL comes from getDownloadableUrl applied to netdiskId.
        data.add(MediaViewerData(1, getDownloadableUrl(media.netdiskId)))
        // Both !! calls throw when the fragment has no activity or the RecyclerView has no
        // context; the cache directory path is passed last.
        MediaViewerActivity.start(fragment.activity!!, data, 0, null, recycler.context!!.cacheDir.absolutePath)
        // Sent only if the viewer start above did not throw; the title falls back to "" when null.
        StatisticsManager.onEvent(
            "click", "discover_forward_pic",
            "id" to content.id, "title" to (content.title ?: "")
        )
    }
}

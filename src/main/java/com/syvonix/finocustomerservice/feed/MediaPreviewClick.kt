/*
 * Click listener that opens one feed media item in MediaViewerActivity and then logs the
 * discover_forward_pic click statistic for the content that holds it.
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

internal class MediaPreviewClick(
    private val media: FeedMedia,
    private val fragment: DiscoverFragment,
    private val recycler: RecyclerView,
    private val holder: BaseAdapter.ViewHolder,
    private val content: FeedContent
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // One-element list; the 0 passed to the viewer below selects this element.
        val data = ArrayList<MediaViewerData>(1)
        // The viewer URL is built by getDownloadableUrl from the media's netdiskId.
        data.add(MediaViewerData(1, getDownloadableUrl(media.netdiskId)))
        // fragment.activity!! and recycler.context!! throw if the fragment is detached or the
        // context is null; the cache directory's absolute path is the last argument.
        MediaViewerActivity.start(fragment.activity!!, data, 0, null, recycler.context!!.cacheDir.absolutePath)
        // Logged only after the viewer start returns, so a throw above skips the statistic; a null
        // title is sent as "".
        StatisticsManager.onEvent(
            "click", "discover_forward_pic",
            "id" to content.id, "title" to (content.title ?: "")
        )
    }
}

/*
 * Binds one discover-feed entry to a recycled row view. It fills the title, tags, body text,
 * forward count and time, then picks a media layout from the type of the first content element and
 * attaches click handlers for each part. The class is a (holder, item, position) function, so a
 * list adapter can call it per row; the position argument is ignored. Most branches set the
 * visibility and listeners of the shared child views (iv_feed, iv_play, rl_link, rv_image,
 * tv_full) again, because a recycled holder may still show the previous feed's layout. Image
 * sizing, the nine-image adapter and forwarding are delegated to the owning DiscoverFragment, and
 * click statistics go to StatisticsManager.
 */
package com.syvonix.finocustomerservice.feed

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.EvenItemDecoration
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finochat.widget.SpaceItemDecoration
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.FeedContent
import com.syvonix.finocustomerservice.model.FeedTag
import com.syvonix.finocustomerservice.util.formatTimeAgo
import com.syvonix.finocustomerservice.util.getDownloadableUrl
import com.syvonix.finocustomerservice.util.getDownloadableUrlSized
import com.syvonix.finocustomerservice.util.visible
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData
import java.net.URLEncoder
import org.jetbrains.anko.dip

/**
 * recyclerView supplies the Context for inflation, dp conversion, launching screens and the cache
 * directory. fragment supplies the header view used when measuring tags, plus the helpers for
 * sizing media and forwarding.
 */
internal class FeedItemBinder(
    private val recyclerView: RecyclerView,
    private val fragment: DiscoverFragment
) : (BaseAdapter.ViewHolder, FeedContent, Int) -> Unit {

    /**
     * Runs on every bind. Anything not set here for the current feed keeps whatever the holder's
     * previous feed left behind, including click listeners.
     */
    override fun invoke(holder: BaseAdapter.ViewHolder, feed: FeedContent, position: Int) {
        // Handle basic fields
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = feed.title
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).visible(!feed.title.isNullOrEmpty())

        // The layout manager must already be a LinearLayoutManager from the layout XML, since the
        // cast throws otherwise. Its orientation is forced to horizontal on every bind.
        holder.itemView.findViewById<RecyclerView>(R.id.rvTags).apply {
            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
        }.let {
            // Recycled holders keep their decorations, so add the spacing only once
            if (it.itemDecorationCount == 0) it.addItemDecoration(SpaceItemDecoration(recyclerView.context.dip(5)))
        }
        // The tag row is driven by the null-or-empty check alone, so a feed without tags hides it.
        holder.itemView.findViewById<RecyclerView>(R.id.rvTags).visible(!feed.tags.isNullOrEmpty())
        holder.itemView.findViewById<RecyclerView>(R.id.rvTags).apply {
            // A fresh adapter is built on every bind and replaces whatever the recycled list held,
            // so stale tags never carry over. When there are no tags, nothing is submitted and the
            // new adapter stays empty.
            val adapter = BaseListAdapter(DiffItemCallback<FeedTag>()).apply {
                // Opens the tag recommendation page in the applet with the tag id, tag name and
                // current user id. The whole query is URL-encoded as one value, so its & and = are
                // escaped too. The !! makes the tap throw if no session is active at that moment.
                item(R.layout.layout_feed_tag, FeedTagBinder, onClick = { holder, tag, _ ->
                    recyclerView.context.startApplet(
                        "adviser_zone", "/pages/tweet/tweet-recommend",
                        URLEncoder.encode("tagId=${tag.id}&title=${tag.name}&fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
                    )
                })
            }
            // Inflated only to borrow its Paint, so measured widths match a real tag chip.
            // attachToRoot false keeps it out of the hierarchy; the parent only supplies layout
            // params and is null if the fragment has no view yet.
            val view = LayoutInflater.from(recyclerView.context)
                .inflate(
                    R.layout.layout_feed_tag,
                    fragment.view?.findViewById<RelativeLayout>(R.id.rl_feed_head),
                    false
                ) as TextView
            // The tags are trimmed to the count that fits in one row before being submitted, so
            // the horizontal list never needs to scroll.
            if (feed.tags != null && feed.tags.isNullOrEmpty().not()) {
                val tags = feed.tags!!
                var len = tags.size
                // Show only as many tags as fit into one row
                var width = 0
                for (i in 0..tags.lastIndex) {
                    val textWidth =
                        view.paint.measureText(("#" + tags[i].name).take(8)).toInt()
                    // Each chip costs a fixed 25dp on top of its text width, covering its padding
                    // and spacing. The running sum is compared against the screen width minus
                    // 50dp.
                    width += recyclerView.context.dip(25) + textWidth
                    if (width > recyclerView.context.resources.displayMetrics.widthPixels - recyclerView.context.dip(
                            50
                        )
                    ) {
                        // len becomes the index of the first overflowing tag, so that tag and
                        // every later one are dropped; if none overflows, len keeps the full size.
                        // Example: a 1080 px screen at density 3 gives a limit of 1080 - 150 =
                        // 930. Chips of 75 + 200 px sum to 275, 550, 825, 1100, so i = 3 overflows
                        // and three tags show.
                        len = i
                        break
                    }
                }

                adapter.submitList(tags.take(len))
            }
            // Assigned even when nothing was submitted, which clears the tags of the previous
            // feed.
            this.adapter = adapter
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = feed.text
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content)
            .visible(!feed.text.isNullOrEmpty())
        // Shows the feed's forward count, and is hidden only when the count is exactly zero.
        holder.itemView.findViewById<TextView>(R.id.tv_share).text = "已转发${feed.referNo}次"
        holder.itemView.findViewById<TextView>(R.id.tv_share).visible(feed.referNo != 0)
        // auditTime is preferred, and updateAt is used only when auditTime is null.
        holder.itemView.findViewById<TextView>(R.id.tv_time).text =
            formatTimeAgo(feed.auditTime ?: feed.updateAt)

        // Only the first element of contents decides the layout and its click behaviour; any
        // further elements are not read here.
        if (!feed.contents.isNullOrEmpty()) {
            holder.itemView.findViewById<FrameLayout>(R.id.fl_content).visibility = View.VISIBLE
            // The expand link's target depends on the first content's type, which is checked again
            // at tap time.
            holder.itemView.findViewById<TextView>(R.id.tv_full).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // A LINK whose link object is null opens nothing, yet the statistics event
                    // below is still logged.
                    if (!feed.contents.isNullOrEmpty() && feed.contents!![0].type == "LINK") {
                        feed.contents!![0].data.link?.let { feedlink ->
                            WebViewActivity.start(recyclerView.context, feedlink.url)
                        }
                    } else {
                        // Every other type opens the forward detail page in the applet with the
                        // user id (empty when there is no session), feed id and version. This
                        // query is encoded as UTF-8.
                        recyclerView.context.startApplet(
                            "adviser_zone", "/pages/forward/forward-detail",
                            URLEncoder.encode(
                                "fcid=${ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
                                    ?: ""}&id=${feed.id}&from=FORWARD_LIST&version=${feed.version}",
                                "utf-8"
                            )
                        )
                    }
                    // Logged after either branch, with an empty title when the feed has none.
                    StatisticsManager.onEvent(
                        "click",
                        "discover_forward_fulltext",
                        "id" to feed.id,
                        "title" to (feed.title ?: "")
                    )

                }
            })
            // Each branch chooses which of iv_feed, iv_play, rl_link and rv_image show, then loads
            // the media and attaches its click handler. Unlisted types fall into the empty else
            // and leave those views as they were.
            when (feed.contents!![0].type) {
                "IMAGE" -> {
                    val images = feed.contents!![0].data.images
                    // Posted so it runs after the row has been laid out, when text measurements
                    // are available.
                    holder.itemView.post(TextExpandVisibilityAlt(holder, feed))
                    if (!images.isNullOrEmpty()) {
                        // Exactly one image is shown full-width in iv_feed; two or more switch to
                        // the three-column grid below.
                        if (images.size == 1) {
                            holder.itemView.findViewById<ImageView>(R.id.iv_feed).visibility =
                                View.VISIBLE
                            holder.itemView.findViewById<ImageView>(R.id.iv_play).visibility =
                                View.GONE
                            holder.itemView.findViewById<RelativeLayout>(R.id.rl_link).visibility =
                                View.GONE
                            holder.itemView.findViewById<RecyclerView>(R.id.rv_image).visibility =
                                View.GONE

                            val media = images[0]
                            // Height over width, e.g. 600 high by 800 wide gives 0.75. Float
                            // division does not throw, so a zero width yields Infinity (or NaN if
                            // both are zero), and that value is passed on.
                            val ratio = media.height.toFloat() / media.width.toFloat()
                            fragment.setFeedImageSize(holder, ratio)
                            holder.itemView.findViewById<ImageView>(R.id.iv_feed).let {
                                // The preview loads a URL sized to the image's own dimensions,
                                // while the viewer opened on tap uses the unsized URL.
                                Glide.with(it)
                                    .load(getDownloadableUrlSized(media.netdiskId, media.width, media.height))
                                    .apply(ImageOptions.chatPreviewOptions)
                                    .into(it)
                            }
                            holder.itemView.findViewById<ImageView>(R.id.iv_feed)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        val items = arrayListOf<MediaViewerData>()
                                        items.add(
                                            MediaViewerData(
                                                1,
                                                getDownloadableUrl(media.netdiskId)
                                            )
                                        )
                                        // Opens the viewer at index 0 of a one-entry list, with
                                        // the cache directory path. fragment.activity!! throws if
                                        // the fragment is detached when tapped.
                                        MediaViewerActivity.start(
                                            fragment.activity!!,
                                            items,
                                            0,
                                            null,
                                            recyclerView.context.cacheDir.absolutePath
                                        )
                                        StatisticsManager.onEvent(
                                            "click",
                                            "discover_forward_pic",
                                            "id" to feed.id,
                                            "title" to (feed.title ?: "")
                                        )

                                    }
                                })
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.iv_play).visibility =
                                View.GONE
                            holder.itemView.findViewById<RelativeLayout>(R.id.rl_link).visibility =
                                View.GONE
                            holder.itemView.findViewById<RecyclerView>(R.id.rv_image).visibility =
                                View.VISIBLE
                            holder.itemView.findViewById<ImageView>(R.id.iv_feed).visibility =
                                View.GONE
                            // A new adapter is created on every bind, and the grid layout manager
                            // is replaced every time. The spacing decoration is added only on this
                            // holder's first bind, because decorations survive recycling and would
                            // otherwise stack up.
                            val adapter = fragment.NineImageAdapter()
                            holder.itemView.findViewById<RecyclerView>(R.id.rv_image).apply {
                                layoutManager = GridLayoutManager(this.context, 3, RecyclerView.VERTICAL, false)
                                if (itemDecorationCount == 0) {
                                    addItemDecoration(
                                        EvenItemDecoration(
                                            this.context.dip(5),
                                            3
                                        )
                                    )
                                }
                                setAdapter(adapter)
                                adapter.images = images
                            }
                            // Taps on the grid view itself go to ForwardPicStatsClick with this
                            // feed.
                            holder.itemView.findViewById<RecyclerView>(R.id.rv_image)
                                .setOnClickListener(
                                    ForwardPicStatsClick(
                                        feed
                                    )
                                )

                        }
                    }
                }
                "VIDEO" -> {
                    val video = feed.contents!![0].data.video
                    // Posted so tv_content has been laid out and lineCount is real. The expand
                    // link shows only when there is text and that text reached maxLines: with
                    // maxLines 4, a lineCount of 4 shows it and a lineCount of 3 hides it.
                    holder.itemView.post {
                        holder.itemView.findViewById<TextView>(R.id.tv_full).visible(
                            !feed.text.isNullOrEmpty() && holder.itemView.findViewById<AppCompatTextView>(
                                R.id.tv_content
                            ).lineCount >= holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).maxLines
                        )
                    }
                    // A null video leaves the media views as the previous bind set them.
                    if (video != null) {
                        // The play overlay is made visible only in this branch, on top of the
                        // video thumbnail in iv_feed.
                        holder.itemView.findViewById<ImageView>(R.id.iv_play).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<RelativeLayout>(R.id.rl_link).visibility =
                            View.GONE
                        holder.itemView.findViewById<RecyclerView>(R.id.rv_image).visibility =
                            View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.iv_feed).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.iv_feed).let {
                            // Uses the same height-over-width ratio as images, taken from the
                            // video's own dimensions.
                            val ratio = video.height.toFloat() / video.width.toFloat()
                            fragment.setFeedImageSize(holder, ratio)
                            Glide.with(it)
                                .load(getDownloadableUrlSized(video.netdiskId, video.width, video.height))
                                .apply(ImageOptions.chatPreviewOptions)
                                .into(it)
                        }
                        holder.itemView.findViewById<ImageView>(R.id.iv_feed)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val items = arrayListOf<MediaViewerData>()
                                    items.add(
                                        MediaViewerData(
                                            2,
                                            getDownloadableUrl(video.netdiskId)
                                        )
                                    )
                                    // The viewer gets the unsized video URL, while the thumbnail
                                    // above used the sized one.
                                    MediaViewerActivity.start(
                                        fragment.activity!!,
                                        items,
                                        0,
                                        null,
                                        recyclerView.context.cacheDir.absolutePath
                                    )
                                    // Uses the same event name as picture taps, so video and image
                                    // taps are counted under one name.
                                    StatisticsManager.onEvent(
                                        "click",
                                        "discover_forward_pic",
                                        "id" to feed.id,
                                        "title" to (feed.title ?: "")
                                    )
                                }
                            })
                    }
                }
                "LINK" -> {
                    // A null link object leaves all media views unchanged.
                    feed.contents!![0].data.link?.let { feedlink ->
                        val media = feedlink.cover
                        if (media != null) {
                            // With a cover, the link is shown as a plain image, and tv_full
                            // depends only on whether there is text, with no line-count check.
                            holder.itemView.findViewById<TextView>(R.id.tv_full).visible(!feed.text.isNullOrEmpty())
                            holder.itemView.findViewById<ImageView>(R.id.iv_play).visibility =
                                View.GONE
                            holder.itemView.findViewById<RelativeLayout>(R.id.rl_link).visibility =
                                View.GONE
                            holder.itemView.findViewById<RecyclerView>(R.id.rv_image).visibility =
                                View.GONE
                            holder.itemView.findViewById<ImageView>(R.id.iv_feed).visibility =
                                View.VISIBLE
                            val ratio = media.height.toFloat() / media.width.toFloat()
                            fragment.setFeedImageSize(holder, ratio)
                            holder.itemView.findViewById<ImageView>(R.id.iv_feed).let {
                                Glide.with(it)
                                    .load(getDownloadableUrlSized(media.netdiskId, media.width, media.height))
                                    .apply(ImageOptions.chatPreviewOptions)
                                    .into(it)
                            }
                            // The tap is handled by MediaPreviewClickB. The industry and rich-text
                            // branches use separate listener classes with the same arguments.
                            holder.itemView.findViewById<ImageView>(R.id.iv_feed)
                                .setOnClickListener(
                                    MediaPreviewClickB(
                                        media,
                                        fragment,
                                        recyclerView,
                                        holder,
                                        feed
                                    )
                                )
                        } else {
                            // Without a cover, a text card with the link's title and description
                            // replaces the image, and tv_full is hidden regardless of the text.
                            holder.itemView.findViewById<ImageView>(R.id.iv_play).visibility =
                                View.GONE
                            holder.itemView.findViewById<RelativeLayout>(R.id.rl_link).visibility =
                                View.VISIBLE
                            holder.itemView.findViewById<RecyclerView>(R.id.rv_image).visibility =
                                View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_full).visibility =
                                View.GONE
                            holder.itemView.findViewById<ImageView>(R.id.iv_feed).visibility =
                                View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_link_title).text =
                                feedlink.title
                            holder.itemView.findViewById<TextView>(R.id.tv_link_content).text =
                                feedlink.description
                            holder.itemView.findViewById<ImageView>(R.id.iv_link).let {
                                // Every coverless link shows the same static icon, built from the
                                // configured API base URL.
                                Glide.with(it)
                                    .load("${ServiceFactory.getInstance().options.apiURLTrimmed}/statics/images/adviser_zone/share_link.png")
                                    .apply(ImageOptions.chatPreviewOptions)
                                    .into(it)
                            }

                            // Taps on the whole link card go to FeedLinkClick.
                            holder.itemView.findViewById<RelativeLayout>(R.id.rl_link)
                                .setOnClickListener(
                                    FeedLinkClick(
                                        feedlink,
                                        recyclerView,
                                        holder,
                                        feed
                                    )
                                )
                        }
                    }
                }
                "INDUSTRY" -> {
                    // Only a null industry object skips this branch; its cover is read and sized
                    // directly.
                    feed.contents!![0].data.industry?.let {
                        holder.itemView.findViewById<TextView>(R.id.tv_full).visible(!feed.text.isNullOrEmpty())
                        holder.itemView.findViewById<ImageView>(R.id.iv_play).visibility =
                            View.GONE
                        holder.itemView.findViewById<RelativeLayout>(R.id.rl_link).visibility =
                            View.GONE
                        holder.itemView.findViewById<RecyclerView>(R.id.rv_image).visibility =
                            View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.iv_feed).visibility =
                            View.VISIBLE
                        val media = it.cover
                        val ratio = media.height.toFloat() / media.width.toFloat()
                        fragment.setFeedImageSize(holder, ratio)
                        holder.itemView.findViewById<ImageView>(R.id.iv_feed).let {
                            Glide.with(it)
                                .load(getDownloadableUrlSized(media.netdiskId, media.width, media.height))
                                .apply(ImageOptions.chatPreviewOptions)
                                .into(it)
                        }
                        // The tap is handled by MediaPreviewClick, built from the cover, the
                        // fragment, the list, the holder and the feed.
                        holder.itemView.findViewById<ImageView>(R.id.iv_feed)
                            .setOnClickListener(
                                MediaPreviewClick(
                                    media,
                                    fragment,
                                    recyclerView,
                                    holder,
                                    feed
                                )
                            )
                    }
                }
                "RICH_TEXT" -> {
                    // Same layout as the industry branch: the rich-text cover is sized, loaded and
                    // tapped through MediaPreviewClickC.
                    feed.contents!![0].data.rich?.let {
                        holder.itemView.findViewById<TextView>(R.id.tv_full).visible(!feed.text.isNullOrEmpty())
                        holder.itemView.findViewById<ImageView>(R.id.iv_play).visibility =
                            View.GONE
                        holder.itemView.findViewById<RelativeLayout>(R.id.rl_link).visibility =
                            View.GONE
                        holder.itemView.findViewById<RecyclerView>(R.id.rv_image).visibility =
                            View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.iv_feed).visibility =
                            View.VISIBLE
                        val media = it.cover
                        val ratio = media.height.toFloat() / media.width.toFloat()
                        fragment.setFeedImageSize(holder, ratio)
                        holder.itemView.findViewById<ImageView>(R.id.iv_feed).let {
                            Glide.with(it)
                                .load(getDownloadableUrlSized(media.netdiskId, media.width, media.height))
                                .apply(ImageOptions.chatPreviewOptions)
                                .into(it)
                        }
                        holder.itemView.findViewById<ImageView>(R.id.iv_feed)
                            .setOnClickListener(
                                MediaPreviewClickC(
                                    media,
                                    fragment,
                                    recyclerView,
                                    holder,
                                    feed
                                )
                            )
                    }
                }
                else -> {
                }
            }
        } else {
            // Without contents, the whole media frame is hidden. TIMELINE feeds decide tv_full
            // after layout through TextExpandVisibility, and other types show it whenever there is
            // text.
            holder.itemView.findViewById<FrameLayout>(R.id.fl_content).visibility = View.GONE
            if (feed.type == "TIMELINE") {
                holder.itemView.post(TextExpandVisibility(holder, feed))
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_full).visible(!feed.text.isNullOrEmpty())
            }
        }
        // Attached again on every bind so the closure holds this feed rather than the holder's
        // previous one. The share-count view is handed to forwardArticle together with the feed.
        holder.itemView.findViewById<TextView>(R.id.tv_attract).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.forwardArticle(feed, holder.itemView.findViewById(R.id.tv_share))
            }
        })
    }
}

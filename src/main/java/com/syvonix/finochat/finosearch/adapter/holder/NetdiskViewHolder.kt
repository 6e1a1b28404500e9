/*
 * Binds a netdisk file result. The file's message type decides the icon resource, thumbnail URL,
 * extension and size text. Text entries then collapse the layout to a taller title with no image;
 * all other entries restore the inflated thumbnail layout and load the image. The two layout
 * methods change the same layout params in place, and every bind calls exactly one of them, so a
 * recycled holder never keeps the previous row's arrangement. The row also shows a security-wall
 * marker, the sender's name with a timestamp, and opens a detail screen on click.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.components.text.removeSuffix
import com.syvonix.finochat.components.text.spaceFileListTsToString
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.api.NetdiskApiUrls
import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.model.NetdiskSearchResult
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.image.loader.implement.GlideUriCache
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage

class NetdiskViewHolder(
    itemView: View
) : SearchResultViewHolder(itemView) {

    /**
     * `!!` makes construction fail at once if the layout lacks any of these ids.
     */
    private val imageView = itemView.findViewById<ImageView>(R.id.ivImage)!!
    private val playView = itemView.findViewById<ImageView>(R.id.ivPlay)!!
    private val titleView = itemView.findViewById<TextView>(R.id.tvTitle)!!
    private val descriptionView = itemView.findViewById<TextView>(R.id.tvDesc)!!
    private val securityWallView = itemView.findViewById<ImageView>(R.id.ivSecurityWall)!!
    private val nameView = itemView.findViewById<TextView>(R.id.tvName)!!

    /**
     * Converts 90 dp to pixels (180 px at density 2.0); this is the override size for URL
     * thumbnails.
     */
    private val thumbnailSize = itemView.context.dip(90)
    private val thumbnailMarginLeft = itemView.context.dip(40)
    /**
     * One cross-fade options object is shared by every bitmap load from this holder.
     */
    private val crossFadeOptions = BitmapTransitionOptions.withCrossFade()

    // Layout values as inflated, restored for entries that show a thumbnail.
    private val descLeftMargin = (descriptionView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
    /**
     * Captured at construction, before any collapse can overwrite the rules. getRule returns the
     * anchor id, or 0 when the rule is unset.
     */
    private val descBelowRule = (descriptionView.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.BELOW)
    private val titleTopRule = (titleView.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.ALIGN_PARENT_TOP)
    private val titleAboveRule = (titleView.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.ABOVE)

    /**
     * Undoes collapseThumbnailLayout by putting back the captured margin and the BELOW,
     * ALIGN_PARENT_TOP and ABOVE values.
     */
    private fun expandThumbnailLayout() {
        imageView.visibility = View.VISIBLE
        (descriptionView.layoutParams as RelativeLayout.LayoutParams).run {
            leftMargin = descLeftMargin
            addRule(RelativeLayout.BELOW, descBelowRule)
        }
        (titleView.layoutParams as RelativeLayout.LayoutParams).run {
            addRule(RelativeLayout.ALIGN_PARENT_TOP, titleTopRule)
            addRule(RelativeLayout.ABOVE, titleAboveRule)
        }
    }

    /**
     * Hides the image and zeroes the description's left margin. It pins the title to the parent
     * top (single-argument addRule sets TRUE), drops its ABOVE anchor and puts the description
     * under the title.
     */
    private fun collapseThumbnailLayout() {
        imageView.visibility = View.GONE

        (descriptionView.layoutParams as ViewGroup.MarginLayoutParams).run {
            leftMargin = 0
        }

        (titleView.layoutParams as RelativeLayout.LayoutParams).run {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            removeRule(RelativeLayout.ABOVE)
        }

        (descriptionView.layoutParams as RelativeLayout.LayoutParams).run {
            addRule(RelativeLayout.BELOW, R.id.tvTitle)
        }
    }

    /**
     * A drawable resource takes priority over a url. With neither, the image view is cleared.
     * The play overlay is shown only for video.
     */
    private fun loadThumbnail(resId: Int?, url: String?, isVideo: Boolean) {
        val context = imageView.context
        playView.visibility = if (isVideo) View.VISIBLE else View.GONE
        if (resId != null) {
            Glide.with(imageView)
                .load(resId)
                .into(imageView)
        } else if (url != null) {
            val options = ImageOptions.chatMsgOptions
                .override(thumbnailSize, thumbnailSize)
                .error(R.drawable.loading_fail)
            val imageUrl = if (url.startsWith("file://")) url else GlideUriCache(url)
            Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .apply(options)
                .transition(crossFadeOptions)
                .into(imageView)
        } else {
            // A view target reads the request under the tag id FinoChatClient sets; clear(imageView) would not.
            Glide.with(imageView).clear(DrawableImageViewTarget(imageView))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bind(searchResult: BaseSearchResult, position: Int) {
        val file = (searchResult as NetdiskSearchResult).spaceFile
        // A fixed fallback label is shown when the store has no user for file.from.
        val displayname = ServiceFactory.getInstance()
            .sessionManager.currentSession!!
            .dataHandler.store.getUser(file.from)?.displayname ?: "空间"

        val message = file.message
        // Used when the message info has no size, so the size text is the formatting of 0.
        val size: Long = 0
        val ext: String?
        var iconRes: Int? = null
        var imageUrl: String? = null
        var sizeStr: String? = null

        // Every branch assigns the val ext exactly once. Location and other types leave sizeStr
        // null, so their description holds no size.
        when (message) {
            is AudioMessage -> {
                iconRes = R.drawable.sdk_file_voice
                ext = message.body.getFileExt()?.toUpperCase()
                sizeStr = (message.info.size ?: size).formatFileSize()
            }
            is FileMessage -> {
                iconRes = FileIcon.getFileIcon(message.body.getFileExt() ?: "")
                ext = message.body.getFileExt()?.toUpperCase()
                sizeStr = (message.info.size ?: size).formatFileSize()
            }
            is ImageMessage -> {
                // Images without a security wall use a thumbnail URL built from netdiskID; walled
                // images fall back to an extension-based file icon.
                if (file.securityWall == null) {
                    imageUrl = NetdiskApiUrls.URLS.thumbnailUrl(file.netdiskID)
                } else {
                    iconRes = FileIcon.getFileIcon(message.body.getFileExt() ?: "")
                }
                ext = message.body.getFileExt()?.toUpperCase()
                sizeStr = (message.info?.size ?: size).formatFileSize()
            }
            is VideoMessage -> {
                if (file.securityWall == null) {
                    // A missing thumbnailUrl becomes an empty string before the media URL is
                    // built.
                    imageUrl = NetdiskApiUrls.URLS.mediaUrl(message.thumbnailUrl ?: "")
                } else {
                    iconRes = FileIcon.getFileIcon(message.body.getFileExt() ?: "")
                }
                ext = message.body.getFileExt()?.toUpperCase()
                sizeStr = (message.info?.size ?: size).formatFileSize()
            }
            is LocationMessage -> {
                iconRes = R.drawable.sdk_file_position
                ext = null
            }
            is UrlMessage -> {
                // A link with a null or blank info image gets the link icon; otherwise its image
                // URL becomes the thumbnail.
                if (message.info.image.isNullOrBlank()) {
                    iconRes = R.drawable.sdk_file_link
                } else {
                    imageUrl = message.info.image
                }
                ext = null
            }
            else -> {
                ext = null
            }
        }

        // Text entries skip loadThumbnail entirely; the image view is hidden by the collapse
        // instead.
        if (file.isText) {
            collapseThumbnailLayout()
        } else {
            expandThumbnailLayout()
            // The play overlay depends on the file's type string, not the message class.
            val isVideo = file.type == "m.video"
            loadThumbnail(iconRes, imageUrl, isVideo)
        }

        // ext "PDF" gives the suffix ".PDF"; a null or blank ext gives "", leaving nothing to
        // strip from the title.
        val suffix = if (ext.isNullOrBlank()) "" else ".$ext"
        val trimTitle = message?.displayTitle?.removeSuffix(suffix, true)
        titleView.text = trimTitle
        // Text entries may wrap to three lines; thumbnail rows stay on one line.
        titleView.maxLines = if (file.isText) 3 else 1
        // Null parts are dropped and the rest are joined with two spaces: ext "PDF" with no size
        // gives "PDF", and both null give an empty description.
        val info = listOfNotNull(ext, sizeStr).joinToString("  ")
        descriptionView.text = info

        securityWallView.visibility = if (file.securityWall == null) View.GONE else View.VISIBLE
        nameView.text = "$displayname   ${spaceFileListTsToString(descriptionView.context, file.timestamp)}"
        itemView.setOnClickListener {
            val postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finonetdisk/spacedetail")
            postcard.withParcelable("EXTRA_DATA_OBJ", file)
            // The explicit String? cast selects the withString overload and passes a null group
            // name.
            postcard.withString("EXTRA_GROUP_NAME", null as String?)
            postcard.withBoolean("EXTRA_IS_GROUP", false)
            postcard.navigation(itemView.context)
        }
    }
}

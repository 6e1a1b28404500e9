/*
 * Binds one netdisk space file to a list row: bind picks an icon, thumbnail URL, extension and
 * size from the concrete message type, then fills the title, description, sender, timestamp and
 * security badge. The click, long-click, more-button and checkbox listeners are set once in init
 * and look up the row through adapterPosition when the event fires. Selection lives in the
 * adapter's selected-ids set, keyed by position, which both the checkbox listener and bind read.
 * resizeThumbnail and hideThumbnail change layout params for other row layouts, and bind never
 * undoes them.
 */
package com.syvonix.finochat.netdisk.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.components.text.removeSuffix
import com.syvonix.finochat.components.text.spaceFileListTsToString
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.api2.NetdiskApi
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finochat.utils.MediaMetaDataUtils
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage

/**
 * Needs a row layout holding all eight views looked up below; each lookup is forced with !!, so a
 * missing id throws when the holder is created.
 */
class NetdiskFileViewHolder(adapter: SpaceFileAdapter, itemView: View) :
    BaseViewHolder<SpaceFile>(adapter, itemView) {

    private val imageView: ImageView = itemView.findViewById<ImageView>(R.id.ivImage)!!
    private val playIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivPlay)!!
    private val moreButton: ImageView = itemView.findViewById<ImageView>(R.id.ivMore)!!
    private val selectedBox: CheckBox = itemView.findViewById<CheckBox>(R.id.ctvSelected)!!
    private val titleView: TextView = itemView.findViewById<TextView>(R.id.tvTitle)!!
    private val descView: TextView = itemView.findViewById<TextView>(R.id.tvDesc)!!
    private val securityWallIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivSecurityWall)!!
    private val nameView: TextView = itemView.findViewById<TextView>(R.id.tvName)!!
    /**
     * dip turns 90 dp into pixels for this device; the value serves as both width and height for
     * loaded thumbnails and for resizeThumbnail.
     */
    private val thumbnailSize = itemView.context.dip(90)

    init {
        moreButton.setOnClickListener {
            // NO_POSITION means there is no item behind the holder right now, so there is nothing
            // to act on.
            if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            adapter.onFileAction_?.invoke(adapter.getItem(adapterPosition), adapterPosition)
        }

        itemView.setOnClickListener {
            // In edit mode a tap only toggles the checkbox; the checked-change listener then
            // updates the selection, and no click callback fires.
            if (adapter.isEditMode()) {
                selectedBox.toggle()
            } else if (adapterPosition != RecyclerView.NO_POSITION) {
                adapter.onFileClick_?.invoke(adapter.getItem(adapterPosition), adapterPosition)
            }
        }

        // The set stores adapter positions, not file ids. CompoundButton calls this only when the
        // checked state actually changes.
        selectedBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) adapter.getSelectedIds().add(adapterPosition)
            else adapter.getSelectedIds().remove(adapterPosition)
            adapter.notifySelectionChanged()
        }

        // A long press opens the same action callback as the more button; returning true consumes
        // the event.
        itemView.setOnLongClickListener {
            if (adapterPosition == RecyclerView.NO_POSITION) return@setOnLongClickListener true
            adapter.onFileAction_?.invoke(adapter.getItem(adapterPosition), adapterPosition)
            return@setOnLongClickListener true
        }
    }

    override fun bind(data: SpaceFile, position: Int) {
        selectedBox.visibility = if (adapter.isEditMode()) View.VISIBLE else View.GONE
        // The more button shows only outside edit mode, and only when the adapter reports
        // selectable.
        moreButton.visibility = if (!adapter.isEditMode() && adapter.isSelectable()) View.VISIBLE else View.GONE
        // If this changes the recycled checkbox's state, the init listener runs and calls
        // notifySelectionChanged.
        selectedBox.isChecked = adapter.getSelectedIds().contains(position)

        val sessionManager = ServiceFactory.getInstance().sessionManager
        // !! throws when no session is active.
        val session: MXSession = sessionManager.currentSession!!
        val user = session.dataHandler.store.getUser(data.from)
        // Falls back to the fc_zone string when the sender's user or display name is not in the
        // session store.
        val displayname = user?.displayname ?: nameView.context.getString(R.string.fc_zone)
        val icon: Int?
        val thumbnailUrl: String?
        val suffix: String?
        val size: String?
        val message = data.message
        // Each branch assigns all four vals. For example, a FileMessage gets no thumbnail, an
        // uppercased extension, an icon chosen by extension, and info.size formatted, with 0 when
        // absent.
        if (message is AudioMessage) {
            val info = message.info
            thumbnailUrl = null
            suffix = message.body?.getFileExt()?.toUpperCase()
            icon = R.drawable.sdk_file_voice
            size = (info.size ?: 0L).formatFileSize()
        } else if (message is FileMessage) {
            val info = message.info
            thumbnailUrl = null
            suffix = message.body?.getFileExt()?.toUpperCase()
            icon = FileIcon.getFileIcon(message.body?.getFileExt() ?: "")
            size = (info.size ?: 0L).formatFileSize()
        } else if (message is ImageMessage) {
            val info = message.info
            // With a security wall, no server thumbnail is requested and the extension icon is
            // used instead.
            thumbnailUrl = if (data.securityWall == null) {
                NetdiskApi.INSTANCE.getThumbnailUrl(data.netdiskID)
            } else null
            suffix = message.body?.getFileExt()?.toUpperCase()
            size = (info?.size ?: 0L).formatFileSize()
            icon = if (data.securityWall != null) {
                FileIcon.getFileIcon(message.body?.getFileExt() ?: "")
            } else null
        } else if (message is VideoMessage) {
            val info = message.info
            thumbnailUrl = if (data.securityWall == null) {
                // The URL is built from the message's own thumbnail URL, with an empty string when
                // that is null.
                NetdiskApi.INSTANCE.getDownloadUrl(message.thumbnailUrl ?: "", null, null)
            } else null
            suffix = message.body?.getFileExt()?.toUpperCase()
            size = (info?.size ?: 0L).formatFileSize()
            icon = if (data.securityWall != null) {
                FileIcon.getFileIcon(message.body?.getFileExt() ?: "")
            } else null
        } else if (message is LocationMessage) {
            thumbnailUrl = null
            suffix = null
            icon = R.drawable.sdk_file_position
            size = null
        } else if (message is UrlMessage) {
            // A non-blank preview image becomes the thumbnail; a blank or missing one falls back
            // to the link icon.
            val thumbnail: String? = message.info.image
            if (thumbnail.isNullOrBlank()) {
                thumbnailUrl = null
                icon = R.drawable.sdk_file_link
            } else {
                thumbnailUrl = message.info.image
                icon = null
            }
            suffix = null
            size = null
        } else {
            thumbnailUrl = null
            suffix = null
            icon = null
            size = null
        }

        // Audio files show their duration instead of a title
        if (message is FileMessage && message.info?.mimetype?.startsWith("audio/") == true) {
            titleView.text = MediaMetaDataUtils.formatDuration(message.info?.duration ?: 0)
        } else {
            // For example, suffix PDF gives ext ".PDF", which is passed with true to removeSuffix;
            // a missing suffix passes an empty ext.
            val ext = if (suffix.isNullOrBlank()) "" else ".$suffix"
            titleView.text = message?.displayTitle?.removeSuffix(ext, true)
            // Text items get up to three title lines, all others one.
            titleView.maxLines = if (data.isText) 3 else 1
        }
        // The play overlay follows the item's type field, not the message class.
        loadThumbnail(icon, thumbnailUrl, data.type == "m.video")
        // Null parts are dropped: location and link rows get an empty description, and a file row
        // shows suffix and size separated by two spaces.
        descView.text = listOfNotNull(suffix, size).joinToString("  ")
        // The security wall badge wins over the traceable monitor badge; when traceable is null or
        // false and there is no wall, the badge is hidden.
        if (data.securityWall != null) {
            securityWallIcon.visibility = View.VISIBLE
            securityWallIcon.setImageResource(R.drawable.sdk_file_ic_confidentiality)
        } else if (data.traceable != true) {
            securityWallIcon.visibility = View.GONE
        } else {
            securityWallIcon.visibility = View.VISIBLE
            securityWallIcon.setImageResource(R.drawable.sdk_file_ic_monitor)
        }
        // The sender name and the formatted timestamp are separated by three spaces.
        nameView.text = "${displayname}   ${spaceFileListTsToString(descView.context, data.timestamp)}"
    }

    private fun loadThumbnail(icon: Int?, url: String?, isVideo: Boolean) {
        val context = imageView.context
        playIcon.visibility = if (isVideo) View.VISIBLE else View.GONE
        // An icon wins over a URL. When both are null, the image view is cleared.
        if (icon != null) {
            Glide.with(imageView).load(icon).into(imageView)
        } else if (url != null) {
            // URL thumbnails are requested at the 90 dp pixel size in both dimensions.
            val loader = ImageLoaders.chatMsgLoader()
            loader.loadChatMsgImage(context, url, imageView, thumbnailSize, thumbnailSize)
        } else {
            // A view target reads the request under the tag id FinoChatClient sets; clear(imageView) would not.
            Glide.with(imageView).clear(DrawableImageViewTarget(imageView))
        }
    }

    /**
     * Changes the existing layout params in place without requesting a layout, so the new size
     * applies at the next layout pass.
     */
    fun resizeThumbnail() {
        imageView.layoutParams.width = thumbnailSize
        imageView.layoutParams.height = thumbnailSize
    }

    /**
     * Collapses the image column and restacks the text: the description loses its left margin, the
     * title moves to the parent top instead of sitting above the description, and the description
     * goes below the title.
     */
    fun hideThumbnail() {
        imageView.visibility = View.GONE
        val layoutParams1 = descView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams1.leftMargin = 0

        val layoutParams0 = titleView.layoutParams as RelativeLayout.LayoutParams
        layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParams0.removeRule(RelativeLayout.ABOVE)
        // This is the same params object as layoutParams1, cast to RelativeLayout params so the
        // rule can be added.
        val layoutParams = descView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tvTitle)
    }
}

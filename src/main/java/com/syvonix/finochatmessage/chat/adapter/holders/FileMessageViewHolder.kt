/*
 * Renders file messages with a name, a formatted size, an icon chosen by extension and a
 * ring-shaped progress bar. The constructor hands that bar to the base class as progressContainer,
 * and the refresh overrides copy upload and download percentages onto it. onBind resets the ring
 * and binds upload state for the sender. It then hides the ring when the media is cached, or binds
 * download state and shows the ring. setMsgBubble points the bubble arrow and its padding toward
 * the sender's side.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.modules.custom.Arrow
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochat.modules.custom.ClipArcDrawable
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R

import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.JsonUtils

/**
 * Chat bubble for a file message: type icon, name, size and a download/upload progress ring.
 */
class FileMessageViewHolder(itemView: View) : ProgressViewHolder(itemView) {
    private val bubbleLayout = msgContentView as BubbleRelativeLayout
    private val fileIcon = itemView.findViewById<ImageView>(R.id.iv_file_type)
    private val fileNameView = itemView.findViewById<TextView>(R.id.msg_file_name)
    private val fileSizeView: TextView = itemView.findViewById(R.id.msg_file_size)
    private val progressBar2: ProgressBar = itemView.findViewById(R.id.cover)

    private val securityViews = listOf<View>(
        itemView.findViewById(R.id.divider),
        itemView.findViewById(R.id.ivSecurity),
        itemView.findViewById(R.id.tvSecurity),
        itemView.findViewById(R.id.bottomLine)
    )

    init {
        // Hands the ring to the base class through progressContainer before any bind, and draws
        // its progress with a ClipArcDrawable.
        progressContainer = progressBar2
        progressBar2.progressDrawable = ClipArcDrawable(0x4C000000, mContext.dip(2))
    }

    override fun refreshDownloadViews(event: Event, stats: IMXMediaDownloadListener.DownloadStats?) {
        super.refreshDownloadViews(event, stats)
        // A null stats object sets the ring to 0 rather than leaving the previous value.
        progressBar2.progress = stats?.mProgress ?: 0
    }

    override fun refreshUploadViews(event: Event, stats: IMXMediaUploadListener.UploadStats?) {
        super.refreshUploadViews(event, stats)
        progressBar2.progress = stats?.mProgress ?: 0
    }

    override fun onBind(row: MessageRow) {
        super.onBind(row)

        val content = JsonUtils.toFileMessage(row.event.content)

        fileNameView.text = content.body
        // A missing info block counts as 0 bytes, so the size text still shows a formatted zero.
        val fileSize = content.info?.size ?: 0L
        fileSizeView.text = fileSize.formatFileSize()

        val ext = content.body.getFileExt()
        // A body with no extension passes an empty string to FileIcon.getFileIcon.
        fileIcon.setImageResource(FileIcon.getFileIcon(ext ?: ""))
        itemView.findViewById<TextView>(R.id.tvSecurity).text = SecurityWallReplace.replace("保密墙开启")
        // When content.hasFlag(2) holds, the four security views are shown and the icon and size
        // lose their 10dp bottom margin. Otherwise the views are hidden and the 10dp margin is
        // applied.
        val needSecurity = content.hasFlag(2)
        val visible = if (needSecurity) View.VISIBLE else View.GONE
        securityViews.forEach { it.visibility = visible }
        (fileIcon.layoutParams as RelativeLayout.LayoutParams).bottomMargin = mContext.dip(if (needSecurity) 0 else 10)
        (fileSizeView.layoutParams as RelativeLayout.LayoutParams).bottomMargin = mContext.dip(if (needSecurity) 0 else 10)

        // Holders are reused across rows, so the ring is reset before the new row's upload or
        // download state is bound.
        progressBar2.progress = 0

        // Only own messages bind upload state. The cache check below runs for every row, so a
        // sender's file with no cached copy also binds download state.
        if (isSender(row.event)) {
            bindUploadState(row.event, content.oUrl)
        }
        val existCache = hasCachedMedia(content.oUrl, content.mimeType)
        // With a cached copy the ring is hidden entirely; otherwise download state is bound and
        // the ring stays visible to show progress.
        if (existCache) {
            progressBar2.visibility = View.GONE
        } else {
            bindDownloadState(row.event, content.oUrl)
            progressBar2.visibility = View.VISIBLE
        }
    }

    override fun setMsgBubble(row: MessageRow) {
        val isMe = isSender(row.event)
        // Own messages get a right-pointing arrow with 5dp right padding, and others get a left
        // arrow with 5dp left padding. For example, an incoming file gets padding (5dp, 0, 0, 0).
        bubbleLayout.setArrowPosition(if (isMe) Arrow.RIGHT else Arrow.LEFT)

        val paddingLeft = if (isMe) 0 else mContext.dip(5)
        val paddingRight = if (isMe) mContext.dip(5) else 0
        bubbleLayout.setPadding(paddingLeft, 0, paddingRight, 0)
    }
}

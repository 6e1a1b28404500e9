/*
 * Binds a shared-netdisk file search hit: its name without the extension, a thumbnail or file-type
 * icon, a tag, the type, size, last updater and date. Tapping the row opens the shared-disk detail
 * screen. Videos and images load a 50dp thumbnail from the file URL, and videos also show a play
 * overlay. Other files show an icon chosen by extension. Each branch sets the visibility of the
 * icon, the media frame and the play overlay, so a recycled row keeps nothing from its previous
 * item.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.spaceFileListTsToString
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.api.NetdiskApiUrls
import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.model.ShareDiskSearchResult
import com.syvonix.finochat.finosearch.rest.model.ShareNetdiskInfo
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.utils.FileIcon
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.rest.model.message.Message

class ShareDiskHolder(itemView: View) :
    SearchResultViewHolder(itemView) {

    override fun bind(searchResult: BaseSearchResult, position: Int) {
        val result = searchResult as ShareDiskSearchResult
        val info = result.info
        val context = itemView.context

        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        // The name is cut at the last dot, so "report.final.pdf" shows as "report.final". A name
        // with no dot is shown whole.
        tvName.text = info.fileName.substringBeforeLast(".")
        // The extension is taken after the last dot, giving "pdf" here, or "" when there is no
        // dot.
        val fileType = FileIcon.getFileType(info.fileName.substringAfterLast(".", ""))

        // The URL is built from netdiskId and used as the thumbnail source for images and videos.
        val fileUrl = NetdiskApiUrls.URLS.fileUrl(info.netdiskId)
        when (info.type) {
            Message.MSGTYPE_VIDEO -> {
                itemView.findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.fl_media).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
                // Anko's dip converts 50dp to pixels for the requested thumbnail width and height.
                ImageLoaders.chatMsgLoader()
                    .loadChatMsgImage(
                        context,
                        fileUrl,
                        itemView.findViewById(R.id.iv_media),
                        context.dip(50),
                        context.dip(50)
                    )
            }
            Message.MSGTYPE_IMAGE -> {
                itemView.findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.fl_media).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                ImageLoaders.chatMsgLoader()
                    .loadChatMsgImage(
                        context,
                        fileUrl,
                        itemView.findViewById(R.id.iv_media),
                        context.dip(50),
                        context.dip(50)
                    )
            }
            else -> {
                // Non-media files show an icon for their file type
                val ivIcon = itemView.findViewById<ImageView>(R.id.iv_icon)
                ivIcon.visibility = View.VISIBLE
                itemView.findViewById<FrameLayout>(R.id.fl_media).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                Glide.with(ivIcon.context)
                    .load(FileIcon.getShareFileIcon(fileType))
                    .into(ivIcon)
            }
        }
        // The tag is shown only when netdiskType equals "1".
        itemView.findViewById<TextView>(R.id.tv_tag).visibility =
            if (info.netdiskType == "1") View.VISIBLE else View.GONE

        // The extension is shown upper-cased, so "a.pdf" shows "PDF", and a file with no extension
        // shows an empty label.
        itemView.findViewById<TextView>(R.id.tv_file_type).text =
            info.fileName.substringAfterLast(".", "").toUpperCase()
        itemView.findViewById<TextView>(R.id.tv_file_size).text =
            info.size.formatFileSize().toUpperCase()
        // An unknown updater shows as an empty string, which clears any name left from a recycled
        // row.
        itemView.findViewById<TextView>(R.id.tv_creator).text = info.updateUserName ?: ""
        itemView.findViewById<TextView>(R.id.tv_date).text =
          spaceFileListTsToString(itemView.context, info.updateTime)
        itemView.setOnClickListener(NetdiskClickListener(info, context))

    }

    /**
     * The listener captures the file info and Context at bind time, so a tap opens the item the
     * row currently shows.
     */
    private class NetdiskClickListener(
        private val info: ShareNetdiskInfo,
        private val context: Context
    ) : View.OnClickListener {
        override fun onClick(view: View?) {

            // isPublishView is true only for an image or video whose netdiskType is not "1". Every
            // other file opens with it false.
            ARouter.getInstance().build("/finonetdisk/sharedDiskDetail")
                .withString("EXTRA_NETDISK_ID", info.netdiskId)
                .withBoolean(
                    "isPublishView",
                    info.type in listOf(Message.MSGTYPE_IMAGE, Message.MSGTYPE_VIDEO)
                            && info.netdiskType != "1"
                )
                .navigation(context)
        }

    }
}

/*
 * Binds an image or video thumbnail cell from an ImageAndVideoMediaModel and forwards throttled
 * clicks. bind hides the cell for events with no server timestamp. When the message carries flag 2
 * it shows only an encryption icon; otherwise it picks a URL and encryption info and hands them to
 * loadImage. loadImage sends encrypted media through the session's MediaCache with a failure
 * listener, and plain media through the chat image loader.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.ViewCompat

import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.model.BaseImageAndVideoModel
import com.syvonix.finochatmessage.model.ImageAndVideoMediaModel
import com.google.gson.JsonElement

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.dip
import org.gallarel.androidsdk.HomeServerConnectionConfig
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils

class ImageMessageViewHolder(itemView: View) : MediaViewHolder(itemView) {

    private val rootLayout: FrameLayout = itemView.findViewById(R.id.flRoot)
    private val imageView: ImageView = itemView.findViewById(R.id.ivImage)
    private val encryptionIcon: ImageView = itemView.findViewById(R.id.ivEncryption)
    private val videoIcon: ImageView = itemView.findViewById(R.id.ivVideo)

    private fun loadImage(url: String?,
                          encryptedInfo: EncryptedFileInfo?,
                          width: Int?,
                          height: Int?,
                          mimeType: String = "image/jpeg",
                          explicitRotateIdx: Int = 0,
                          orientation: Int = 1) {

        val context = imageView.context

        // 加密信息不为空，是加密图片，用MediaCache加载
        if (encryptedInfo != null) {
            val mediaCache = ServiceFactory.getInstance().sessionManager.mediaCache
            // Uses the first entry of the stored credentials list as the home server config. The
            // returned key identifies this download for the progress and listener lookups below.
            val key = mediaCache.loadBitmap(ServiceFactory.getInstance().sessionManager.loginStorage.getCredentialsList()[0] as HomeServerConnectionConfig, imageView, url, explicitRotateIdx, orientation, mimeType, encryptedInfo)
            if(mediaCache.getProgressValueForDownloadId(key) < 0){
                // no download running for this key
                return
            } else {
                // While a download is running, a listener is attached so a failed download can
                // swap in the failure image.
                mediaCache.addDownloadListener(key, object: MXMediaDownloadListener() {

                    override fun onDownloadError(downloadId: String?, jsonElement: JsonElement?) {
                        // 如果下载失败，显示加载失败图片
                        // 应该通过imageView的tag为key节点来判断该imageView是否存在
                        if(imageView.tag == key) {
                            imageView.setImageResource(R.drawable.loading_fail)
                        }
                    }
                })
            }
        } else {
            // Plain media is requested at a fixed 80dp by 80dp size, regardless of the message's
            // own dimensions.
            val dp80 = context.dip(80)
            ImageLoaders.chatMsgLoader()
                .loadChatMsgImage(context, url, imageView, dp80, dp80)
        }
    }

    @SuppressLint("CheckResult")
    override fun bind(model: BaseImageAndVideoModel, onClick: ((View, BaseImageAndVideoModel) -> Unit)?) {
        if (model !is ImageAndVideoMediaModel) return
        val event = model.data
        // Gives the item a transition name built from the event id, so a shared-element transition
        // can match it to a target view with the same name.
        ViewCompat.setTransitionName(itemView, itemView.context.getString(R.string.share_element_transition_name_with_event_id, event.eventId))

        // An event whose originServerTs is 0 keeps its place in the layout but stays invisible,
        // has no click listener and loads nothing.
        if (event.originServerTs == 0L) {
            rootLayout.visibility = View.INVISIBLE
            itemView.setOnClickListener(null)
            return
        } else {
            rootLayout.visibility = View.VISIBLE
        }

        val message = JsonUtils.toMessage(event.content)

        // Flagged messages show only the encryption icon and load no image. The image view is set
        // to INVISIBLE rather than GONE, so it keeps its layout space.
        if (message.hasFlag(2)) {
            encryptionIcon.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE
            videoIcon.visibility = View.GONE
        } else {
            encryptionIcon.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            if (message.msgtype == Message.MSGTYPE_IMAGE) {
                videoIcon.visibility = View.GONE
                val imageMessage = message as ImageMessage
                var url: String?
                var encryptedInfo: EncryptedFileInfo?
                if (imageMessage.thumbnailUrl != null) {
                    url = imageMessage.thumbnailUrl
                    encryptedInfo = imageMessage.info?.thumbnail_file

                } else {
                    url = imageMessage.url
                    encryptedInfo = imageMessage.file
                }

                val width = imageMessage.info?.w
                val height = imageMessage.info?.h

                val mimeType = imageMessage.info?.thumbnailInfo?.mimetype ?: "image/jpeg"

                // Missing rotation and orientation both fall back to 0 here. The video path below
                // instead relies on loadImage's defaults of 0 and 1.
                val rotation = imageMessage.info?.rotation ?: 0
                val orientation = imageMessage.info?.orientation ?: 0

                loadImage(url,
                        encryptedInfo,
                        width,
                        height,
                        mimeType,
                        rotation,
                        orientation
                )
            } else if (message.msgtype == Message.MSGTYPE_VIDEO) {

                // Video cells always load the thumbnail and show the video icon on top; any other
                // msgtype loads nothing.
                videoIcon.visibility = View.VISIBLE
                val videoMessage = message as VideoMessage

                val url = videoMessage.thumbnailUrl
                val encryptedInfo = videoMessage.info?.thumbnail_file

                val width = videoMessage.info?.w
                val height = videoMessage.info?.h

                val mimeType = videoMessage.info?.thumbnail_info?.mimetype ?: "image/jpeg"

                loadImage(url,
                        encryptedInfo,
                        width,
                        height,
                        mimeType
                )
            }
        }

        // throttleFirst lets the first click through and drops further clicks for the next 2
        // seconds. For example, taps at 0s, 1s and 2.5s give two onClick calls.
        com.jakewharton.rxbinding2.view.RxView.clicks(itemView).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            onClick?.invoke(itemView, model)
        }
    }
}

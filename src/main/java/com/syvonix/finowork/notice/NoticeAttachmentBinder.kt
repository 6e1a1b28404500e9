/*
 * Fills a notice's attachment frame from a NoticeFile. It hides the frame when there is no file or
 * the id is empty. An "m.image" file gets a Glide preview that opens the room image viewer. Any
 * other type gets a file row with icon, name and size that routes to the security viewer. Both
 * viewers receive the same MediaViewerData, and each branch hides the other branch's child view.
 */
package com.syvonix.finowork.notice

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.services.IRoomManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeFile
import com.syvonix.finowork.widget.FileItemView

object NoticeAttachmentBinder {
@JvmStatic
fun bindAttachment(activity: Activity, attachment: FrameLayout, file: NoticeFile?) {
    // An empty id is handled the same as a missing file, so the frame is hidden.
    if (file != null && file.id.isNotEmpty()) {
        attachment.visibility = View.VISIBLE
        val msgContent = file.toMessage().toJson()
        val mediaViewerData = MediaViewerData(
            msgContent,
            file.msgtype,
            file.id,
            file.mimetype,
            null, null, null, null, file.name, null
        )
        if (file.msgtype == "m.image") {
            val imageView = attachment.findViewById<ImageView>(R.id.image)
            imageView.visibility = View.VISIBLE
            // This needs a logged-in session, because the !! throws when there is no current
            // session.
            val currentSession = ServiceFactory.getInstance().sessionManager.currentSession!!
            val downloadableUrl =
                currentSession.contentManager.getDownloadableUrl(
                    file.id,
                    false
                )
            // Everything from "?jwt" on is cut, so "a/b?jwt=x" loads as "a/b". A URL without
            // "?jwt" is kept whole, and a null URL becomes an empty string.
            val urlString = (downloadableUrl ?: "").substringBefore("?jwt")
            Glide.with(imageView)
                .load(urlString)
                .apply(ImageOptions.chatPreviewOptions)
                .into(imageView)
            imageView.setOnClickListener {
                ARouter.getInstance().navigation(IRoomManager::class.java)
                    .startImageViewer(
                        activity,
                        arrayListOf(mediaViewerData),
                        0,
                        imageView
                    )
            }
            // The frame may already show a file row from an earlier bind, so the row is hidden
            // explicitly.
            attachment.findViewById<FileItemView>(R.id.file_item).visibility = View.GONE
        } else {
            attachment.findViewById<ImageView>(R.id.image).visibility = View.GONE
            attachment.findViewById<FileItemView>(R.id.file_item).apply {
                visibility = View.VISIBLE
                findViewById<ImageView>(R.id.file_icon)
                    .setImageResource(FileIcon.getFileIcon(getFileExt(file.name) ?: ""))
                findViewById<TextView>(R.id.file_name).text = file.name
                findViewById<TextView>(R.id.file_size).text =
                    file.size.formatFileSize()
                setOnClickListener {
                    ARouter.getInstance().build("/finoroom/securityViewerActivity")
                        .apply {
                            // The viewer gets the MediaViewerData built above, which is the same
                            // payload the image branch uses.
                            withObject("extra", mediaViewerData)
                        }
                        .navigation(activity)
                }
            }
        }
    } else {
        attachment.visibility = View.GONE
    }
}
}

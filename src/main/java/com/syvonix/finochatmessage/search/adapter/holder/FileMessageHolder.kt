/*
 * Binds one search-result row for a file message event. The event content is parsed into a file
 * message that supplies the name, an uppercased type-and-size line and a type icon loaded with
 * Glide. The sender, date, optional month header and a lock icon driven by the content's "flag"
 * field come from the event. Each bind sets the visibility of both the month and lock views on
 * every path, so a reused holder never keeps the previous row's state. Tapping the row hides the
 * keyboard, resolves the room in the current session and opens SecurityViewerActivity with a
 * MediaViewerData bundle plus room, security and watermark extras.
 */
package com.syvonix.finochatmessage.search.adapter.holder

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.summaryTsToString
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.repository.matrix.MessageFlag
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.repository.matrix.isWaterMark
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.SecurityViewerActivity
import com.syvonix.utility.utils.hideSoftInput
import org.jetbrains.anko.startActivity
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils

class FileMessageHolder(itemView: View) : BaseResultViewHolder(itemView) {

    private val avatar = itemView.findViewById<ImageView>(R.id.image)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    private val lockIcon = itemView.findViewById<ImageView>(R.id.lock)
    private val monthView = itemView.findViewById<TextView>(R.id.month)
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val dateView = itemView.findViewById<TextView>(R.id.date)

    @SuppressLint("SetTextI18n")
    override fun bind(result: Event, month: String?) {
        val message = JsonUtils.toFileMessage(result.content)

        val fileName = message.body

        titleView.text = fileName

        // Takes the text after the last dot, or "" when there is none: "report.final.pdf" gives
        // "pdf" and "README" gives "". FileIcon then maps that raw extension to the type used for
        // both the label and the icon.
        var fileType = fileName.substringAfterLast(".", "")
        fileType = FileIcon.getFileType(fileType)

        val size = message.info.size
        // A missing size is shown as the formatted value of 0 rather than left blank.
        val fileSize = (size ?: 0L).formatFileSize()

        // Type and size are joined by two spaces, and the whole line is uppercased, formatted size
        // units included.
        descriptionView.text = (fileType + "  " + fileSize).toUpperCase()

        val icon = FileIcon.getFileIcon(fileType)

        Glide.with(avatar.context).load(icon).into(avatar)


        val name = BaseResultViewHolder.Companion.getSenderName(result.sender)
        val date = summaryTsToString(itemView.context, result.originServerTs)

        nameView.text = name
        dateView.text = date
        if (month.isNullOrEmpty()) {
            monthView.visibility = View.GONE
        } else {
            monthView.visibility = View.VISIBLE
            monthView.text = month
        }

        // Any failure reading "flag" becomes null instead of aborting the bind: null content, an
        // absent field or a non-numeric value. hasFlag then receives that null.
        val flag = try {
            result.content!!.asJsonObject.get("flag").asInt
        } catch (e: java.lang.Exception) {
            null
        }
        if (MessageFlag.INSTANCE.hasFlag(flag, 2)) {
            lockIcon.visibility = View.VISIBLE
        } else {
            lockIcon.visibility = View.GONE
        }

        // The listener is replaced on every bind, so it captures this row's event and parsed
        // message.
        itemView.setOnClickListener {


            // Requires the row's context to be an Activity; any other context makes the cast
            // throw.
            val activity = itemView.context as Activity
            activity.hideSoftInput()

            val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()
            val room = session!!.dataHandler.getRoom(result.roomId)
            val appConfig = ServiceFactory.getInstance().options.appConfig
            val isSupportWaterMark = appConfig.watermark.watermark
            // The watermark applies only when the room reports it and the app config enables it.
            val isWaterMark = room.isWaterMark() && isSupportWaterMark
            // The content is parsed a second time as a generic message and cast to MediaMessage.
            // It supplies the msgtype, url, mimeType and body passed to the viewer.
            val mediaMsg = JsonUtils.toMessage(result.content) as MediaMessage
            // Takes the file field from whichever media subtype the parsed message is; any other
            // type yields null.
            val info = when (message as Any) {
                is ImageMessage -> message.file
                is VideoMessage -> message.file
                is FileMessage -> message.file
                else -> null
            }
            val viewData = MediaViewerData(
                message.toJson(),
                mediaMsg.msgtype,
                mediaMsg.url,
                mediaMsg.mimeType,
                info,
                null, null, null,
                mediaMsg.body,
                result.eventId)
            // isSecurity is computed from the message's own flag check, separate from the raw
            // content read that drives the lock icon.
            val pairs = arrayOf("extra" to viewData,
                    "roomId" to room.roomId,
                    "isSecurity" to message.hasFlag(2),
                    "isWaterMark" to isWaterMark
            )
            activity.startActivity<SecurityViewerActivity>(
                    *pairs
            )
        }
    }
}

/*
 * Binds one chat message into a RecyclerView row. The constructor runs once per holder: it loads
 * the signed-in user's avatar and sets the bubble background. bindMessage then runs on every
 * rebind, setting the text and adjusting the row's bottom margin. Both the avatar lookup and the
 * session access need an active session, because currentSession!! throws without one.
 */
package com.syvonix.finochat.finocontacts.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.modules.custom.bubbleStateListDrawable
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.utility.utils.attrColor

import org.jetbrains.anko.dip
import org.gallarel.androidsdk.rest.model.message.Message

class MessageViewHolder(view: View) :RecyclerView.ViewHolder(view){
    private val messageBody : TextView = view.findViewById(R.id.msg_body)
    /**
     * Converted from 10dp to pixels once, so bindMessage can compare it directly against the pixel
     * value in layoutParams.bottomMargin.
     */
    private val bubbleMargin = view.context.dip(10)

    init {
        val context = view.context
        val avatarView = view.findViewById<ImageView>(R.id.avatar)
        // The avatar comes from the session's own user id, not from any message, so it is set here
        // rather than in bindMessage.
        ImageLoaders.userAvatarLoader().loadByUserId(context, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, avatarView)

        messageBody.background = bubbleStateListDrawable(context,
                attrColor(context, R.attr.Bubble_Host_solid_color),
                attrColor(context, R.attr.Bubble_Host_stroke_color),
                context.dip(0.3f),
                true,
                true)
        messageBody.setOnClickListener(null)
    }

    /**
     * Text and "m.alert" return null so the body is shown alone. Each other known msgtype gets its
     * own bracketed label, and any unrecognised type falls through to the last, generic label.
     */
    private fun getTypeLabel(message: Message): String? {
        when (message.msgtype) {
            Message.MSGTYPE_TEXT, "m.alert" -> return null
            Message.MSGTYPE_IMAGE -> return "[图片]"
            Message.MSGTYPE_AUDIO -> return "[语音]"
            Message.MSGTYPE_VIDEO -> return "[视频]"
            Message.MSGTYPE_LOCATION -> return "[位置]"
            Message.MSGTYPE_FILE -> return "[文件]"
            "m.url" -> return "[链接]"
            else -> return "[其他]"
        }
    }

    fun bindMessage(msg : Message,showMargin: Boolean){
        getTypeLabel(msg)?.let{
            // For example, an image message with body "a.png" is shown as its image label, a
            // space, then "a.png".
            messageBody.text = String.format("%1\$s %2\$s", it, msg.body)
        } ?: run { messageBody.text = msg.body }

        val lp = itemView.layoutParams as RecyclerView.LayoutParams

        val margin = if (showMargin) bubbleMargin else 0

        // Layout params are only reassigned when the margin actually changes, for example a row
        // already at 0 with showMargin false is skipped. setMargins also resets the left, top and
        // right margins to 0.
        if (lp.bottomMargin != margin) {
            lp.setMargins(0, 0, 0, margin)
            itemView.layoutParams = lp
        }
    }

}

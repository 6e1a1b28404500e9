package com.syvonix.finochat.conversation.adapter.holder

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.CustomSummaryModel
import com.syvonix.finochat.sdk.FinoChatClient
import org.gallarel.androidsdk.MXSession

/**
 * A row the host app added (IChatRoomManager.CustomSummary), in the summary layout; a tap goes to
 * the host's CustomSummaryListener.
 */
class CustomSummaryViewHolder(itemView: View, context: Context, session: MXSession) :
        BaseViewHolder(itemView, context, session) {

    private val avatarView: ImageView = itemView.findViewById(R.id.ivAvatar)
    private val nameView: TextView = itemView.findViewById(R.id.tvName)
    private val messageView: TextView = itemView.findViewById(R.id.tvMessage)
    private val timeView: TextView = itemView.findViewById(R.id.tvTime)
    private val unreadView: TextView = itemView.findViewById(R.id.tvUnread)

    override fun bind(model: BaseModel) {
        if (model !is CustomSummaryModel) return
        val custom = model.customSummary
        custom.avatar?.let { avatarView.setImageBitmap(it) }
        nameView.text = custom.title
        messageView.text = custom.message
        timeView.text = if (custom.timestamp > 0) DateUtils.getRelativeTimeSpanString(custom.timestamp) else ""
        unreadView.text = if (custom.unreadCount > 99) "99+" else custom.unreadCount.toString()
        unreadView.visibility = if (custom.unreadCount > 0) View.VISIBLE else View.GONE
        itemView.setOnClickListener {
            FinoChatClient.getInstance().chatRoomManager().customSummaryListener?.onClick(custom)
        }
    }
}

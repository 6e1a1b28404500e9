package com.syvonix.finochat.conversation.adapter.holder

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.SummaryModel
import com.syvonix.finochat.router.RouterMap
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary

/**
 * A room row: name, last message, its time and the unread count. A tap opens the room (a public
 * channel not joined yet: its introduction), a long press asks the callback for the room's popup
 * menu (with the row's favourite state).
 */
class SummaryViewHolder(itemView: View, context: Context, session: MXSession) :
        BaseViewHolder(itemView, context, session) {

    private val nameView: TextView = itemView.findViewById(R.id.tvName)
    private val messageView: TextView = itemView.findViewById(R.id.tvMessage)
    private val timeView: TextView = itemView.findViewById(R.id.tvTime)
    private val unreadView: TextView = itemView.findViewById(R.id.tvUnread)
    var callback: SummaryCallback? = null

    override fun bind(model: BaseModel) {
        if (model !is SummaryModel) return
        val summary = model.summary
        // A public channel not joined yet has no room here to name it: its summary's state does.
        nameView.text = model.name.ifEmpty { summary.roomName.orEmpty() }
        val event = summary.latestReceivedEvent
        messageView.text = event?.contentAsJsonObject?.get("body")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        timeView.text = if (event == null || event.originServerTs <= 0) ""
        else DateUtils.getRelativeTimeSpanString(event.originServerTs)
        val unread = summary.unreadEventsCount
        unreadView.text = if (unread > 99) "99+" else unread.toString()
        unreadView.visibility = if (unread > 0) View.VISIBLE else View.GONE
        itemView.setOnClickListener {
            // As channels are routed elsewhere: one not joined yet opens at its introduction, to join.
            val known = session.dataHandler?.store?.getRoom(summary.roomId) != null
            ARouter.getInstance().build(if (known) RouterMap.ROOM_ROOM_ACTIVITY else RouterMap.ROOM_CHANNEL_INTRODUCTION_ACTIVITY)
                    .withString(RouterMap.ROOM_ROOM_ACTIVITY_ROOM_ID, summary.roomId)
                    .navigation(context)
        }
        itemView.setOnLongClickListener { view ->
            val room = session.dataHandler?.store?.getRoom(summary.roomId)
            if (room != null) callback?.displayPopupMenu(room, summary, view, model.isFavourite)
            room != null
        }
    }

    /** What a row hands its adapter: invitation answers and the popup menu request. */
    interface SummaryCallback {
        fun onAcceptInvitation(session: MXSession, userId: String?, roomId: String?, isDirect: Boolean?)
        fun onRejectInvitation(session: MXSession, userId: String?, roomId: String?, isDirect: Boolean?)
        fun displayPopupMenu(room: Room, summary: RoomSummary, anchorView: View, isNightModel: Boolean)
    }
}

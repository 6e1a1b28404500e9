/*
 * Shows one pending room invitation in a list and passes accept or reject taps to an
 * InviteCallback. bind accepts only a SummaryModel, looks the room up in the session's store, and
 * does nothing when the store or the room is absent. bindRoom then fills in the avatar and the
 * texts, picks whether the buttons show from the app config and the room's direct and dispatch
 * flags, and wires the buttons. The click listeners read the callback field when tapped, so
 * setCallback can be called before or after binding, and taps do nothing while no callback is set.
 */
package com.syvonix.finochat.conversation.adapter.holder

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.conversation.model.BaseModel
import com.syvonix.finochat.conversation.model.SummaryModel
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.externalMark
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary

class InviteViewHolder(itemView: View, context: Context, session: MXSession) :
        BaseViewHolder(itemView, context, session) {

    private val avatarView: ImageView = itemView.findViewById(R.id.ivAvatar)
    private val nameView: TextView = itemView.findViewById(R.id.tvName)
    private val messageView: TextView = itemView.findViewById(R.id.tvMessage)
    private val acceptButton: Button = itemView.findViewById(R.id.btnAccept)
    private val rejectButton: Button = itemView.findViewById(R.id.btnReject)
    private val roomTypeMark: ImageView = itemView.findViewById(R.id.ivRoomTypeMark)
    private val externalView: TextView = itemView.findViewById(R.id.external)
    /**
     * Stays null until setCallback is called.
     */
    private var callback: InviteCallback? = null

    fun setCallback(callback: InviteCallback){
        this.callback = callback
    }

    override fun bind(model: BaseModel) {
        if (model !is SummaryModel) {
            return
        }
        session.dataHandler.store?.let { store ->
            val summary = model.summary
            // This return leaves bind itself, because it sits inside the inline let.
            val room = store.getRoom(summary.roomId) ?: return
            bindRoom(room, summary)
        }
    }

    private fun bindRoom(room: Room, summary: RoomSummary) {

        avatarView.setBackgroundResource(android.R.color.white)
        ImageLoaders.roomAvatarLoader().load(context, session, room, summary, avatarView)


        // Direct invites show the room's display name and group invites show the inviter's name,
        // and both pass an empty format argument.
        if (RoomSummaryUtils.isDirectRoom(room, summary)) {
            nameView.text = RoomUtils.getRoomDisplayName(context, ServiceFactory.getInstance().sessionManager.getCurrentSession(), room)
            messageView.text = context.getString(R.string.notice_room_invite_you, "")
        } else {
            nameView.text = RoomUtils.getUserDisplayName(summary.inviterUserId, room.state)
            messageView.text = context.getString(R.string.notice_room_invite_you_group, "")
        }
        roomTypeMark.visibility = View.GONE


        // Examples: a direct invite with hideInviteRoom false hides the buttons, but with
        // hideInviteRoom true it shows them. A group dispatch room hides them whatever the config,
        // and a group room that is not a dispatch room shows them.
        val hideInviteRoom = ServiceFactory.getInstance().options.appConfig.conversation.hideInviteRoom
        val isDirect = RoomSummaryUtils.isDirectRoom(room, summary)
        val isDispatch = room.state.is_dispatch_room
        // Buttons are hidden for direct invites when invite rooms are not hidden, and for dispatch group rooms
        if ((!hideInviteRoom && isDirect) || (isDispatch && !isDirect)) {
            acceptButton.visibility = View.GONE
            rejectButton.visibility = View.GONE
        } else {
            acceptButton.visibility = View.VISIBLE
            rejectButton.visibility = View.VISIBLE
        }

        // The listeners capture this bind's summary and isDirect, and each bind replaces them.
        acceptButton.setOnClickListener { callback?.onAcceptInvitation(session, summary.roomId, summary.inviterUserId, isDirect) }
        rejectButton.setOnClickListener { callback?.onRejectInvitation(session, summary.roomId, summary.inviterUserId, isDirect) }

        if (isDirect){
            val userId = RoomUtils.getDirectChatUserId(room.state, session.myUserId)
            externalView.externalMark(userId)
        }else{
            // Clearing the text stops a mark set by an earlier direct-room bind from staying on
            // this reused view.
            externalView.text = ""
        }

        // Taps on the row do nothing, and long presses are consumed without any action.
        itemView.setOnClickListener(NoOpClickListener)
        itemView.setOnLongClickListener(NoOpLongClickListener)

    }

    interface InviteCallback{
        fun onAcceptInvitation(session: MXSession, roomId: String?, inviterUserId: String?, isDirect: Boolean?)
        fun onRejectInvitation(session: MXSession, roomId: String?, inviterUserId: String?, isDirect: Boolean?)
    }

}

private object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {

    }
}

// Consumes long clicks so nothing else handles them
private object NoOpLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        return true
    }
}

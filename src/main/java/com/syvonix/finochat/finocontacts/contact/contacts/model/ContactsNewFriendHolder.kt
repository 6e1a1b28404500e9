/*
 * Binds one invited-room row in a contacts list. onBind looks up the summary's room in the current
 * session's store, loads the room avatar and sets the badge count. A direct room shows the room
 * display name and an external-user mark; any other room shows the inviter's display name. Tapping
 * the row opens the invited-conversations route. If there is no session or the room is not found,
 * onBind returns before touching any view, so a recycled row keeps its previous content.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.model

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.interfaces.IRoomAvatarLoader
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.externalMark
import com.syvonix.utility.views.BadgeView
import com.makeramen.roundedimageview.RoundedImageView

import org.gallarel.androidsdk.data.RoomSummary

class ContactsNewFriendHolder(val view: View) : RecyclerView.ViewHolder(view) {

    private val mInviterAvatar: RoundedImageView
    private val mInviterName: TextView
    private val mBadge: BadgeView
    private val description: TextView
    private val external: TextView

    init {
        // Storing the holder in the view's tag lets code that holds only the row view get this
        // holder back.
        view.tag = this
        mInviterAvatar = view.findViewById(R.id.avatar)
        mInviterName = view.findViewById(R.id.name)
        mBadge = view.findViewById(R.id.badge)
        description = view.findViewById(R.id.description)
        external = view.findViewById(R.id.external)
    }


    fun onBind(summary: RoomSummary, count: Int) {
        // The elvis return covers a missing session, data handler, store or room alike.
        val room = ServiceFactory.getInstance().sessionManager.currentSession
            ?.dataHandler?.store?.getRoom(summary.roomId) ?: return
        // The white background sits under the avatar before the loader draws into it.
        mInviterAvatar.setBackgroundResource(android.R.color.white)
        ImageLoaders.roomAvatarLoader().load(
            view.context,
            ServiceFactory.getInstance().sessionManager.currentSession
                ?: throw NullPointerException(),
            room,
            summary,
            mInviterAvatar
        )
        mBadge.setNumber(count)


        // Only direct rooms get the external mark. Other rooms use INVISIBLE, not GONE, so the
        // label still takes up its layout space.
        if (RoomSummaryUtils.isDirectRoom(room, summary)) {
            mInviterName.text = RoomUtils.getRoomDisplayName(
                view.context, ServiceFactory.getInstance().sessionManager.currentSession, room
            )

            description.text = "请求你加为好友"

            // The opposite user id is looked up against the current user's id; the non-null
            // assertion relies on the session found at the top of onBind.
            val externalId = RoomSummaryUtils.getOppositeFriendUserId(
                room, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
            )
            // A null or blank id hides the label entirely with GONE.
            if (externalId.isNullOrBlank()) {
                external.visibility = View.GONE
            } else {
                external.externalMark(externalId)
            }
        } else {
            mInviterName.text = RoomUtils.getUserDisplayName(summary.inviterUserId, room.state)

            description.text = "邀请你加入会话"
            external.visibility = View.INVISIBLE
        }


        // The listener is replaced on every bind, and every row opens the same route no matter
        // which summary it shows.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(vieww: View) {
                FragmentContainerActivity.startRoute(
                    view.context,
                    "/finoconversation/invitedConversationsFragment",
                    "新的会话"
                )
            }
        })
    }
}

/*
 * Binds a channel search result: a highlighted title, an avatar, a subtitle, a click target, and a
 * type label. Whether the current session can enter the room picks both the avatar source (the
 * loaded room or the result's URL) and the click destination (the room screen or the channel
 * introduction screen). The store is captured once, when the holder is built, and used only for
 * the type label, while the other steps read the current session again on each use.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.model.ChannelSearchResult
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.repository.matrix.canEnterRoom
import com.syvonix.finochat.repository.matrix.ChannelKt.getChannelType
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace

import org.gallarel.androidsdk.data.store.IMXStore

class ChannelSearchViewHolder(itemView: View) : SearchResultViewHolder(itemView) {

    private val avatar: ImageView = itemView.findViewById(R.id.iv_avatar)
    private val title: TextView = itemView.findViewById(R.id.tv_title)
    private val subtitle: TextView = itemView.findViewById(R.id.tv_subtitle)
    private val roomType: TextView = itemView.findViewById(R.id.room_type)

    /**
     * Null when there was no current session when this holder was created, in which case no type
     * label is shown.
     */
    private val store: IMXStore?

    init {
        val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()
        store = session?.dataHandler?.store
    }

    override fun bind(searchResult: BaseSearchResult, position: Int) {
        // The cast assumes only ChannelSearchResult items are bound to this holder.
        val channelSearchResult = searchResult as ChannelSearchResult
        // title
        highlight(channelSearchResult.name ?: "", channelSearchResult.matchedString ?: "", title)

        // avatar
        if (!canEnterRoom(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!, channelSearchResult.roomId)) {
            // For a room that can't be entered, the avatar comes from the result's URL and the
            // subtitle is left empty.
            ImageLoaders.roomAvatarLoader().loadByUrl(
                    itemView.context,
                    channelSearchResult.avatarUrl ?: "",
                    avatar)

            //subtitle
            subtitle.text = ""
        } else {
            // The avatar load is skipped when getRoom returns null.
            ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.getRoom(channelSearchResult.roomId)?.let { room ->
                ImageLoaders.roomAvatarLoader().load(avatar.context,
                        ServiceFactory.getInstance().sessionManager.getCurrentSession()!!, room, avatar)
            }

            val room = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.dataHandler
                    .getRoom(channelSearchResult.roomId)
            val roomSummary = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.dataHandler.store
                    .getSummary(channelSearchResult.roomId)
            // Only the message text is used for the subtitle; send status and time are ignored.
            RoomSummaryUtils.displayLatestMessage(itemView.context,
                    ServiceFactory.getInstance().sessionManager.getCurrentSession()!!, room, roomSummary, false,
                    object : RoomSummaryUtils.DisplayLatestMessageCallback {
                        override fun displayMessage(sequence: CharSequence?) {
                            subtitle.text = sequence
                        }

                        override fun displaySendStatus(isSent: Boolean, status: Int) {}

                        override fun displayTime(time: String?) {}
                    })
        }

        // on item clicked
        itemView.setOnClickListener {
            // Access is checked again at click time instead of reusing the result from bind, so
            // the destination follows the room's current access.
            if (canEnterRoom(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!, channelSearchResult.roomId)) {
                val postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoroom/roomActivity")
                postcard.withString("roomId", channelSearchResult.roomId)
                // With standard Android semantics, an existing room activity in the task is
                // brought forward and any activities above it are cleared.
                postcard.withFlags(FLAG_ACTIVITY_CLEAR_TOP)
                postcard.navigation(itemView.context)
            } else {
                val postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoroom/channelIntroductionActivity")
                postcard.withString("roomId", channelSearchResult.roomId)
                postcard.navigation()
            }

        }

        // channel type for channel / secret

        val room = store?.getRoom(channelSearchResult.roomId)
        // The label shows for a secret room, a channel whose type isn't PUBLIC, or an archived
        // room; rooms missing from the store get none.
        val isHidden = room != null && (room.state.is_secret ||
                (room.state.isChannel && getChannelType(room) != ChannelType.PUBLIC) ||
                room.state.archive)
        roomType.visibility = if (isHidden) View.VISIBLE else View.GONE

        if (roomType.visibility == View.VISIBLE && room != null) {
            // The archive label takes precedence over secret, and secret takes precedence over the
            // PRIVATE and SHARE channel types; any other case sets the text to null.
            val typeStr = if (room.state.archive) {
                "归档"
            } else {
                when {
                    room.state.is_secret -> SecurityWallReplace.replace("保密")
                    getChannelType(room) == ChannelType.PRIVATE -> "私密"
                    getChannelType(room) == ChannelType.SHARE -> "共享"
                    else -> null
                }
            }
            roomType.text = typeStr
        }
    }
}

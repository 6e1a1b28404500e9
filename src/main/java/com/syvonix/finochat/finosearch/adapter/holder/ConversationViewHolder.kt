/*
 * Renders one conversation search-result row from the room that the current session's store holds
 * for the result's summary. The avatar, encryption tag and title come from that room, and the
 * title is highlighted when the search matched text. The description arrives through a
 * latest-message callback. Clicks are throttled and then filtered on the room's leaving state
 * before the unread count is reset, the summary is flushed and the room screen opens. The session
 * is read once, when the holder is built.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import android.annotation.SuppressLint
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.model.ConversationSearchResult
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import io.reactivex.functions.Predicate
import org.gallarel.androidsdk.data.Room
import java.util.concurrent.TimeUnit

/**
 * Binds a conversation result. With no store, or no stored room for the summary's id, the row's
 * views and click handler are cleared and the method returns.
 */
class ConversationViewHolder(itemView: View) : SearchResultViewHolder(itemView) {
    private val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    private val titleView: TextView = itemView.findViewById(R.id.tv_title)
    private val descriptionView: TextView = itemView.findViewById(R.id.tv_description)
    /**
     * `!!` throws if there is no current session when the holder is created, and every later bind
     * reuses this session.
     */
    private val session =
            ServiceFactory.getInstance()
                    .sessionManager
                    .currentSession!!
    private val e2eTagView: ImageView = itemView.findViewById(R.id.e2e_tag)

    @SuppressLint("CheckResult")
    override fun bind(searchResult: BaseSearchResult, position: Int) {
        // Throws ClassCastException for any other result type; afterwards the smart cast gives
        // access to summary and matchedString.
        searchResult as ConversationSearchResult

        val summary = searchResult.summary

        val store = session.dataHandler.store
        val room = store?.getRoom(summary.roomId)
        if (store == null || room == null) {
            avatarView.setImageDrawable(null)
            e2eTagView.visibility = View.GONE
            titleView.text = null
            descriptionView.text = null
            itemView.setOnClickListener(null)
            return
        }

        ImageLoaders.roomAvatarLoader().load(itemView.context, session, room, summary, avatarView)

        e2eTagView.visibility = if (room.isEncrypted) View.VISIBLE else View.GONE

        val roomName = RoomUtils.getRoomDisplayName(itemView.context, session, room)

        val matched = searchResult.matchedString

        // A null, empty or whitespace-only match shows the plain room name; anything else goes
        // through the inherited highlight.
        if (matched.isNullOrBlank()) {
            titleView.text = roomName
        } else {
            highlight(roomName, matched, titleView)
        }

        // Only the message text is used; the send-status and time callbacks do nothing.
        RoomSummaryUtils.displayLatestMessage(itemView.context, session, room, summary, false, object : RoomSummaryUtils.DisplayLatestMessageCallback {
            override fun displayMessage(message: CharSequence?) {
                descriptionView.text = message
            }

            override fun displaySendStatus(isInProgress: Boolean, sendStatus: Int) {
            }

            override fun displayTime(timeAgo: String?) {
            }

        })

        // Each bind subscribes a new click stream, and its disposable is not kept, hence the
        // CheckResult suppression. throttleFirst passes the first click and drops the rest for 2
        // seconds, so a double tap within 2 s opens the room once.
        com.jakewharton.rxbinding2.view.RxView.clicks(itemView)
                .throttleFirst(2, TimeUnit.SECONDS)
                .filter(RoomNotLeavingFilter(room))
                .subscribe {
                    RoomSummaryUtils.resetUnreadCount(itemView.context, summary)
                    // The summary is handed to the store only after its unread count has been
                    // reset.
                    store.flushSummary(summary)
                    val postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoroom/roomActivity")
                    postcard.withString("roomId", summary.roomId)
                    // FLAG_ACTIVITY_CLEAR_TOP: if the target activity is already in the task, the
                    // activities above it are finished.
                    postcard.withFlags(FLAG_ACTIVITY_CLEAR_TOP)
                    postcard.navigation(itemView.context)
                }
    }

    /**
     * Reads isLeaving at click time, not bind time, so a room that starts leaving after binding
     * stops opening.
     */
    private class RoomNotLeavingFilter(private val room: Room): Predicate<Any> {
        override fun test(t: Any): Boolean {
            return !room.isLeaving
        }

    }
}

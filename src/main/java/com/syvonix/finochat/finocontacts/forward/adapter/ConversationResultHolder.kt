/*
 * Binds a room search result in the forward list. It resolves the Room from the session store,
 * loads its avatar, and shows its display name, highlighting the matched keyword when there is
 * one. In multi-selection mode, a tap toggles the checkbox and reports through SelectionListener.
 * In the other mode, taps are throttled, dropped while the room is leaving, and passed to
 * OnItemActionListener.onMoreClick. The session is read at construction, so an active session must
 * exist.
 */
package com.syvonix.finochat.finocontacts.forward.adapter

import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.adapter.SearchResultAdapter
import com.syvonix.finochat.finocontacts.adapter.SelectionListener
import com.syvonix.finochat.finocontacts.contact.forward.model.BaseSearchResult
import com.syvonix.finochat.finocontacts.contact.forward.model.ConversationSearchResult
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.utility.utils.attrColor

import androidx.core.view.isVisible

import java.util.concurrent.TimeUnit

import com.jakewharton.rxbinding2.view.RxView
import org.gallarel.androidsdk.data.RoomSummary

class ConversationResultHolder(
    itemView: View,
    private val listener: SearchResultAdapter.OnItemActionListener,
    private val callback: SelectionListener?,
    private val selectedRooms: ArrayList<RoomSummary>?
) : SearchResultViewHolder(itemView) {
    private val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    private val titleView: TextView = itemView.findViewById(R.id.tv_title)
    /**
     * The layout may lack this view, so every use goes through a safe call.
     */
    private val checkBox: CheckBox? = itemView.findViewById(R.id.checkBox)
    private val store = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store
    /**
     * A single span per holder, reused for each keyword highlight.
     */
    private val matchedColor = ForegroundColorSpan(attrColor(itemView.context, R.attr.TP_color_normal))
    private val session = ServiceFactory.getInstance().sessionManager.currentSession!!

    override fun bind(searchResult: BaseSearchResult, position: Int) {
        // The cast throws if any other result type reaches this holder.
        searchResult as ConversationSearchResult
        val roomDetail = searchResult.summary
        val room = store.getRoom(roomDetail.roomId)
        // If the store has no room for this id, none of the views are touched.
        room?.let {
            ImageLoaders.roomAvatarLoader().load(itemView.context, session, it, roomDetail, avatarView)
            val displayName = RoomUtils.getRoomDisplayName(itemView.context, session, room)
            // An empty matched string means there is no keyword, so the plain name is shown.
            if (searchResult.matchedString.isEmpty()) {
                titleView.text = displayName
            } else {
                SearchResultViewHolder.Companion.highlightKeyword(displayName, searchResult.matchedString, titleView, matchedColor)
            }

            if (searchResult.multiSelection) {
                checkBox?.let { it.isVisible = true }

                // A null selection list counts as unchecked.
                val checked = selectedRooms?.contains(roomDetail) ?: false
                checkBox?.isChecked = checked

                // 多选
                itemView.setOnClickListener {
                    // The list is read at click time rather than using the checked value from bind
                    // time. This holder never changes the list itself.
                    if (selectedRooms?.contains(roomDetail) == true) {
                        checkBox?.isChecked = false
                        callback?.onRoomDeselected(roomDetail)
                    } else {
                        checkBox?.isChecked = true
                        callback?.onRoomSelected(roomDetail)
                    }
                }
            } else {
                // throttleFirst passes the first click and drops any others within two seconds.
                // For example, taps at 0s, 1s and 2.5s emit at 0s and 2.5s only.
                RxView.clicks(itemView)
                    .throttleFirst(2L, TimeUnit.SECONDS)
                    .filter(LeavingRoomFilter(room))
                    .subscribe {
                        listener.onMoreClick(roomDetail.roomId)
                    }
            }
        }
    }
}

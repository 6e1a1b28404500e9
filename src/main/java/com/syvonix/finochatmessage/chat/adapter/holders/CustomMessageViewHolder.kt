/*
 * Swaps in a custom convo view for each bound message row. After the base binding, the holder
 * empties its frame container and parses the event content as a ConvoMessage. ConvoViewFactory
 * then builds the view for the sender side within the row's width limit.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import android.widget.FrameLayout

import com.syvonix.finochatmessage.chat.convoui.ConvoViewFactory
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage

import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class CustomMessageViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {
    override fun onBind(row: MessageRow) {
        super.onBind(row)

        val container = msgContentView as FrameLayout
        // A non-empty container means a convo view was already added, so it is removed rather than
        // stacking a second view on top.
        if (container.childCount != 0) {
            container.removeAllViews()
        }

        // A row without an event returns here, which leaves the container empty.
        val event = row.event ?: return
        val message = JsonUtils.toMessage(event.content) as ConvoMessage

        val isSender = isSender()
        val convoViewFactory = ConvoViewFactory(mContext, message, isSender, mMessageItemListener)

        convoViewFactory.screenWidth = maxContentWidth(row)

        val targetView = convoViewFactory.createMessageView()

        (msgContentView as FrameLayout).addView(targetView)
    }

    /**
     * The empty body means this holder applies no bubble styling.
     */
    override fun setMsgBubble(row: MessageRow) {
    }
}

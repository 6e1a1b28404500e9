/*
 * Shows a wallet transfer message. onBind parses the event content into amount, symbol and
 * description, and setMsgBubble turns the bubble arrow toward the sender. When the message has no
 * description, the text is built from the room and the current session.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.custom.Arrow
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class WalletTransferViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    private val bubbleLayout = msgContentView as BubbleRelativeLayout
    private val amountView = itemView.findViewById<TextView>(R.id.tvAmount)
    private val descriptionView = itemView.findViewById<TextView>(R.id.tvDescription)

    @SuppressLint("SetTextI18n")
    override fun onBind(row: MessageRow) {
        super.onBind(row)
        val event = row.event
        val message = JsonUtils.toWalletTransferMessage(event.getContent())
        // Amount and symbol are joined with no space, so an amount of 100 with symbol X shows as
        // 100X.
        amountView.text = "${message.info.amount}${message.info.symbol}"
        val description = message.info.description.let {
            if (it.isNullOrEmpty()) {
                // For the sender, the fallback names the other member of the room, found through
                // the current session's user id. The receiver gets a fixed text instead.
                if (isSender()) {
                    val room = mSession.dataHandler.getRoom(event.roomId)
                    // The non-null assertion requires a session to be open while the row is bound.
                    val currentUserId = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId
                    val friendUserId = RoomSummaryUtils.getOppositeFriendUserId(room, currentUserId)
                    "转账给"+ RoomUtils.getUserDisplayName(friendUserId, room.state)
                } else {
                    "转账给您"
                }
            } else {
                it
            }
        }
        descriptionView.text = description
    }

    override fun setMsgBubble(row: MessageRow) {
        val sender = isSender(row.event)
        val arrowPosition = if (sender) Arrow.RIGHT else Arrow.LEFT
        bubbleLayout.setArrowPosition(arrowPosition)
    }
}

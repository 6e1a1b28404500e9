/*
 * Shows a wallet red-packet message. onBind parses the event content and fills the description
 * view, and setMsgBubble turns the bubble arrow toward the sender's side.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.custom.Arrow
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochatmessage.R
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class WalletRedPacketViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    private val bubbleLayout = msgContentView as BubbleRelativeLayout
    private val descriptionView = itemView.findViewById<TextView>(R.id.tvDescription)

    @SuppressLint("SetTextI18n")
    override fun onBind(row: MessageRow) {
        super.onBind(row)
        val message = JsonUtils.toWalletRedPacketMessage(row.event.getContent())
        // A null or empty description falls back to a default congratulations string from the
        // shared SDK resources, so the view always gets some text.
        val description = message.info.description.let {
            if (it.isNullOrEmpty()) {
                itemView.context.getString(com.syvonix.finochat.sdkcommon.R.string.fc_wallet_red_packet_default_congratulations)
            } else {
                it
            }
        }
        descriptionView.text = description
    }

    override fun setMsgBubble(row: MessageRow) {
        val sender = isSender(row.event)
        // Your own messages point right and others point left. Unlike the combined-forward bubble,
        // the padding is left unchanged.
        val arrowPosition = if (sender) Arrow.RIGHT else Arrow.LEFT
        bubbleLayout.setArrowPosition(arrowPosition)
    }
}

/*
 * Renders a combined-forward message as a chat bubble. onBind parses the event content and shows
 * the message body as the title and its descriptions as lines below. setMsgBubble points the arrow
 * and pads the bubble toward the sender's side. A click parses the event content again and opens
 * the forward detail screen with the room id.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import android.widget.TextView
import com.syvonix.finochat.modules.custom.Arrow
import com.syvonix.finochat.modules.custom.BubbleLinearLayout
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class CombineForwardViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    private val bubbleLayout = msgContentView as BubbleLinearLayout
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val descView = itemView.findViewById<TextView>(R.id.desc)

    override fun initMsgBubbleColor(row: MessageRow) {
        // Every combined-forward bubble gets an opaque white fill with a light gray stroke,
        // whoever sent it.
        bubbleColor = 0xFFFFFFFF.toInt()
        bubbleStrokeColor = 0xFFCFCFCF.toInt()
    }

    override fun onBind(row: MessageRow) {
        super.onBind(row)
        row.event?.let {
            JsonUtils.toCombineForwardMessage(it.getContent())?.let { message ->
                nameView.text = message.body
                // Null descriptions show as empty text, and a list of two entries becomes two
                // lines.
                val desc = message.descriptions?.joinToString("\n") ?: ""
                descView.text = desc
            }
        }
    }

    override fun onItemClick(row: MessageRow) = com.syvonix.finochatmessage.mergeforward.CombineForwardActivity.start(mContext, JsonUtils.toCombineForwardMessage(row.event.content), row.event.roomId)

    override fun setMsgBubble(row: MessageRow) {
        val sender = isSender(row.event)
        val arrowPosition = if (sender) Arrow.RIGHT else Arrow.LEFT
        bubbleLayout.setArrowPosition(arrowPosition)
        // The 5 dp of padding goes only on the arrow side: right for your own messages, left for
        // others.
        val paddingLeft = if (sender) 0 else mContext.dip(5)
        val paddingRight = if (sender) mContext.dip(5) else 0
        bubbleLayout.setPadding(paddingLeft, 0, paddingRight, 0)
    }
}

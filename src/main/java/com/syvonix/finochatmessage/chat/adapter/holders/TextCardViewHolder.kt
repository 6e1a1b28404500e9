/*
 * Shows a text card message as a white, rounded card with a title, a description and a button
 * label read from the event content. onBind widens the content view to the row's maximum width,
 * and setMsgBubble replaces the usual bubble styling with a border that has no arrow.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.syvonix.finochat.components.text.or
import com.syvonix.finochat.modules.custom.BubbleLinearLayout
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.rest.model.message.TextCardMessage
import org.gallarel.androidsdk.util.JsonUtils

class TextCardViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {
    override fun onBind(row: MessageRow) {
        super.onBind(row)
        setMsgBubble(row)
        // The event content is parsed into a TextCardMessage; the view fields below must already
        // exist, and they do, because property initializers run during construction before any
        // bind.
        val message: TextCardMessage = JsonUtils.toTextCardMessage(row.event.content)
        val maxContentWidth = maxContentWidth(row)
        // Width and requestLayout both apply to the content view; without requestLayout the new
        // width would not take effect until some later layout pass.
        msgContentView.layoutParams.width = maxContentWidth
        msgContentView.requestLayout()

        titleView.text = message.info.title
        descView.text = message.info.desc
        // or supplies a fixed label as the alternative to btnText.
        buttonView.text = or(message.info.btnText, "查看更多")
    }

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descView = itemView.findViewById<TextView>(R.id.desc)
    private val buttonView = itemView.findViewById<TextView>(R.id.btn)

    override fun setMsgBubble(row: MessageRow) {
        // The cast requires the layout's content view to be a BubbleLinearLayout; any other view
        // type throws ClassCastException here.
        val ll = msgContentView as BubbleLinearLayout
        ll.setBorderColor(Color.WHITE)
        ll.setCornerRadius(mContext.dip(12))
        // A zero arrow height and width remove the bubble's pointer, so the card shows as a plain
        // rounded rectangle.
        ll.setArrowHeight(0)
        ll.setArrowWidth(0)
    }
}

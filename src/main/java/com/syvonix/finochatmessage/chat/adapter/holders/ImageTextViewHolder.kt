/*
 * Shows an image-and-text card. The image is sized to the row's maximum content width at a fixed
 * ratio and loaded at that size. The title and description lines are hidden when empty, and the
 * bubble is restyled as a rounded, white-bordered box without an arrow.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.syvonix.finochat.components.view.setPadding
import com.syvonix.finochat.modules.custom.BubbleLinearLayout
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochatmessage.R
import com.makeramen.roundedimageview.RoundedImageView

import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class  ImageTextViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {

    private val imageView: RoundedImageView = itemView.findViewById(R.id.image)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descView: TextView = itemView.findViewById(R.id.desc)

    override fun onBind(row: MessageRow) {
        super.onBind(row)
        setMsgBubble(row)
        val content = JsonUtils.toImageTextMessage(row.event.content)

        val maxWidth = maxContentWidth(row)
        // 图片可以使用固定宽高比
        val maxHeight = (maxWidth / 2.5).toInt()
        // With a maximum width of 500px the height becomes 500 / 2.5 = 200px; requestLayout then
        // applies the changed params.
        imageView.layoutParams.apply {
            width = maxWidth
            height = maxHeight
        }
        imageView.requestLayout()

        ImageLoaders.chatMsgLoader()
            .loadChatMsgImage(mContext, content.info.image, imageView, maxWidth, maxHeight)

        titleView.text = content.info.title
        // A null or empty title collapses the view to GONE, and the description below follows the
        // same rule.
        titleView.visibility = if (content.info.title?.isNotEmpty() == true) View.VISIBLE else View.GONE
        descView.text = content.info.desc
        descView.visibility = if (content.info.desc?.isNotEmpty() == true) View.VISIBLE else View.GONE
    }

    override fun setMsgBubble(row: MessageRow) {
        val layout = msgContentView as BubbleLinearLayout
        layout.setBorderColor(Color.WHITE)
        layout.setCornerRadius(mContext.dip(12))
        layout.setArrowHeight(0)
        layout.setArrowWidth(0)
        // With zero padding and a zero-sized arrow, the content fills the bubble to its rounded
        // edges.
        layout.setPadding(0)
    }
}

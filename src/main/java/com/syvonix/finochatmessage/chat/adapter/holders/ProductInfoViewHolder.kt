/*
 * Shows a product card message: onBind fills in the name, code and return rate from the parsed
 * product content, and a click opens the product url in WebViewActivity. Both paths parse the
 * event content on their own and do nothing when the message or its info is null.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.graphics.Color
import android.widget.TextView

import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochatmessage.R

import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.rest.model.message.ProductInfo
import org.gallarel.androidsdk.util.JsonUtils
import android.view.View

class ProductInfoViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {
    /**
     * Every product card gets a white fill with a light grey stroke in place of the base bubble
     * colours.
     */
    override fun initMsgBubbleColor(row: MessageRow) {
        bubbleColor = Color.WHITE
        bubbleStrokeColor = 0xFFCFCFCF.toInt()
    }

    override fun onBind(row: MessageRow) {
        super.onBind(row)
        var cursor = row.event

        val productMessage = cursor?.let { JsonUtils.toProductMessage(it.content) }
        if (null != productMessage) {
            val productInfo: ProductInfo? = productMessage.info
            if (null != productInfo) {
                // A missing rate shows as "0", and percent signs are stripped, so "-3.5%" becomes
                // "-3.5".
                var rate = productInfo.rate ?: "0"
                rate = rate.replace("%", "")
                itemView.findViewById<TextView>(R.id.tv_return_rate).text = rate

                itemView.findViewById<TextView>(R.id.tv_name).text = productInfo.name
                itemView.findViewById<TextView>(R.id.tv_code).text = productInfo.code

                val rateValue = rate.toDoubleOrNull()
                // The colour follows the sign: "-3.5" parses to -3.5 and turns both texts green,
                // while "0" or any positive value turns them red. Unparsable text such as "N/A"
                // matches no branch and keeps the current colours.
                when {
                    rateValue != null && rateValue >= 0.0 -> {
                        itemView.findViewById<TextView>(R.id.tv_return_rate).setTextColor(0xFFDF0000.toInt())
                        itemView.findViewById<TextView>(R.id.tv_percent).setTextColor(0xFFDF0000.toInt())
                    }
                    rateValue != null && rateValue < 0.0 -> {
                        itemView.findViewById<TextView>(R.id.tv_return_rate).setTextColor(0xFF07AA31.toInt())
                        itemView.findViewById<TextView>(R.id.tv_percent).setTextColor(0xFF07AA31.toInt())
                    }
                }


            }
        }

    }

    /**
     * The content is parsed again on each click instead of reusing the product bound in onBind.
     */
    override fun onItemClick(row: MessageRow) {

        var cursor = row.event
        val productMessage = cursor?.let { JsonUtils.toProductMessage(it.content) }

        if (null != productMessage) {
            val productInfo: ProductInfo? = productMessage.info

            if (null != productInfo) {
                WebViewActivity.start(itemView.context, productInfo.url
                )

            }
        }

    }
}

/*
 * Shows a location message as a name, an address and a static map image inside a bubble with an
 * arrow. onBind fills the texts and loads a map for the coordinates, while setMsgBubble points the
 * arrow and pads the bubble according to whether the current user sent the event.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syvonix.finochat.modules.custom.Arrow
import com.syvonix.finochat.modules.custom.BubbleRelativeLayout
import com.syvonix.finochat.repository.staticMap
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class LocationViewHolder(itemView: View) : CommonInfoViewHolder(itemView) {
    /**
     * The cast requires the message content view to be a BubbleRelativeLayout; otherwise
     * constructing the holder throws ClassCastException.
     */
    private val bubbleLayout = msgContentView as BubbleRelativeLayout
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val addressView = itemView.findViewById<TextView>(R.id.address)
    private val mapView = itemView.findViewById<ImageView>(R.id.map)

    override fun onBind(row: MessageRow) {
        super.onBind(row)

        val locationMessage = JsonUtils.toLocationMessage(row.event.content)

        // Without info, the name, address and map are cleared for this row.
        if (locationMessage.info == null) {
            nameView.text = null
            addressView.text = null
            // Loading a null model into mapView replaces any map a recycled holder showed before.
            Glide.with(mContext)
                    .load(null as String?)
                    .into(mapView)
            return
        }

        nameView.text = locationMessage.info.name
        addressView.text = locationMessage.info.address

        val latitude = locationMessage.info.latitude
        val longitude = locationMessage.info.longitude
        // The map is requested at 230 by 90 dp, converted to pixels for the screen density, so a
        // 2x screen asks for 460 by 180.
        val mapUrl = staticMap(latitude, longitude, width = mContext.dip(230), height = mContext.dip(90))
        Glide.with(mContext)
                .load(mapUrl)
                .into(mapView)
    }

    override fun setMsgBubble(row: MessageRow) {
        val event = row.event
        val isSender = isSender(event)
        bubbleLayout.setArrowPosition(if (isSender) Arrow.RIGHT else Arrow.LEFT)
        // The 5 dp padding goes on the arrow side only: right for the sender, left otherwise.
        val left = if (isSender) 0 else mContext.dip(5)
        val right = if (isSender) mContext.dip(5) else 0
        bubbleLayout.setPadding(left, 0, right, 0)
    }
}

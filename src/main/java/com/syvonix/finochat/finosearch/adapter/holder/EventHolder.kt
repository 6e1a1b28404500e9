/*
 * Renders one message search hit as a list row showing the avatar, display name, timestamp and
 * highlighted text, and makes the row open the chat room at that message when tapped. When the
 * message carries proxy_for data, the avatar and name come from that proxy. Otherwise both come
 * from the sender's user id.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.model.EventLite
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import org.gallarel.androidsdk.rest.model.message.Message

@SuppressLint("CheckResult")
internal class EventHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The views are looked up once when the holder is created and reused every time a recycled row
     * is rebound.
     */
    private val nameView = view.findViewById<TextView>(R.id.name)
    private val avatarView = view.findViewById<ImageView>(R.id.avatar)
    private val contentView = view.findViewById<TextView>(R.id.body)
    private val dateView = view.findViewById<TextView>(R.id.date)

    /**
     * Without a proxy, the avatar is loaded by the sender's user id. With a proxy, Glide loads the
     * proxy's avatar_url (an empty string when it is null) using the shared user-avatar options.
     */
    private fun loadAvatar(message: Message, sender: String) {
        if (message.proxy_for == null) {
            ImageLoaders.userAvatarLoader().loadByUserId(avatarView.context, sender, avatarView)
        } else {
            Glide.with(avatarView.context)
                .load(message.proxy_for.avatar_url ?: "")
                .apply(ImageOptions.userAvatarOptions)
                .into(avatarView)
        }
    }

    fun bind(event: EventLite) {
        loadAvatar(event.message, event.sender)

        // Proxied messages carry their own display name; otherwise use the sender's global name
        val event_message = event.message
        val proxy = event_message.proxy_for
        if (proxy != null) {
            val proxy_name = proxy.display_name
            // A proxy with no display_name falls back to the sender's global name, the same as a
            // message without a proxy.
            nameView.text = proxy_name ?: RemarkManager.globalDisplayName(event.sender)
        } else {
            nameView.text = RemarkManager.globalDisplayName(event.sender)
        }
        // The timestamp and highlight strings are shown exactly as the model holds them, with no
        // formatting here.
        dateView.text = event.ts
        contentView.text = event.highlight
        // The click listener is replaced on every bind, so a recycled row opens the event it
        // currently shows.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The roomId and eventId extras together tell the room screen which room to open
                // and which message to jump to.
                ARouter.getInstance().build("/finoroom/roomActivity")
                        .withString("roomId", event.roomId)
                        .withString("eventId", event.eventId)
                        .navigation(itemView.context)
            }

        })
    }
}

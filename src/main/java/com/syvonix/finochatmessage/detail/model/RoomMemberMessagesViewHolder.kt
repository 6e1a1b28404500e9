/*
 * Binds one row of a room member's messages: avatar, name, formatted time and body, taken from an
 * Event. onBind parses the event content into a Message. If the message carries proxy_for, the
 * avatar and name come from that proxy rather than the sender. The timestamp is formatted on a
 * computation thread and applied on the main thread. Tapping the row opens RoomActivity at that
 * event.
 */
package com.syvonix.finochatmessage.detail.model

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.text.summaryTsToString
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.bumptech.glide.Glide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

@SuppressLint("CheckResult")
class RoomMemberMessagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mName = itemView.findViewById<TextView>(R.id.name)
    private val mAvatar = itemView.findViewById<ImageView>(R.id.avatar)
    private val mContent = itemView.findViewById<TextView>(R.id.body)
    private val mDate = itemView.findViewById<TextView>(R.id.date)
    /**
     * Pending date-formatting work; it is disposed on each rebind so a late result for a previous
     * event cannot overwrite a recycled row.
     */
    private var mDateDisposable: Disposable? = null


    /**
     * With no proxy, the avatar loads by sender id; otherwise Glide loads the proxy's avatar_url,
     * or an empty string when it is null.
     */
    private fun setAvatar(message: Message, senderId: String) {
        if (message.proxy_for == null) {
            ImageLoaders.userAvatarLoader().loadByUserId(mAvatar.context, senderId, mAvatar)
        } else {
            Glide.with(mAvatar.context)
                .load(message.proxy_for.avatar_url ?: "")
                .apply(ImageOptions.userAvatarOptions)
                .into(mAvatar)
        }
    }

    private fun setDate(event: Event) {
        mDateDisposable?.dispose()
        mDateDisposable = Observable.fromCallable {
            summaryTsToString(mDate.context, event.originServerTs)
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mDate.text = it
            }
    }

    @SuppressLint("CheckResult")
    private fun setName(message: Message, event: Event) {
        val proxyFor = message.proxy_for

        if (proxyFor != null) {
            mName?.text = proxyFor.display_name
        } else {
            mName.text = RemarkManager.globalDisplayName(event.sender)
        }
    }

    fun onBind(event: Event) {
        val message = JsonUtils.toMessage(event.content)
        setAvatar(message, event.sender)
        // Requires an active session; the !! throws if there is none.
        val get = ServiceFactory.getInstance().sessionManager.currentSession!!
        val room = get.dataHandler.store.getRoom(event.roomId)
        val state = room.state


        setName(message, event)
        setDate(event)
        mContent.text = message.body

        // The listener is replaced on every bind, so it always refers to the currently bound event
        // and room.
        itemView.setOnClickListener {
            RoomActivity.start2(itemView.context, state.roomId, event.eventId, false)
        }
    }

}

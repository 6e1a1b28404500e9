/*
 * Binds one room search result row: onBind parses the event content into a message, then fills the
 * avatar, name, date and body, with every search term coloured in the body. Tapping the row hides
 * the keyboard and opens the room at that event. The date is formatted off the main thread and
 * posted back. The holder keeps a single subscription for this, so rebinding a recycled row
 * cancels the earlier one.
 */
package com.syvonix.finochatmessage.detail.model

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.text.summaryTsToString
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput

import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

@SuppressLint("CheckResult")
class RoomSearchHolder(val view: View, val roomState: RoomState) : RecyclerView.ViewHolder(view) {
    private val mName = view.findViewById<TextView>(R.id.name)
    private val mAvatar: ImageView = view.findViewById(R.id.avatar)
    private val mContent: TextView = view.findViewById(R.id.body)
    private val mDate: TextView = view.findViewById(R.id.date)
    /**
     * Holds the pending date-formatting subscription for the event last bound; it is replaced on
     * every setDate call.
     */
    private var mDateDisposable: Disposable? = null

    private fun setAvatar(message: Message, userId: String) {
        // A message with proxy_for takes its avatar from that object's avatar_url, with an empty
        // string when the url is null; otherwise the avatar is loaded by the sender's user id.
        if (message.proxy_for == null) {
            ImageLoaders.userAvatarLoader()
                    .loadByUserId(mAvatar.context, userId, mAvatar)
        } else {
            Glide.with(mAvatar.context).load(message.proxy_for?.avatar_url
                    ?: "").apply(ImageOptions.userAvatarOptions).into(mAvatar)
        }

    }

    private fun setDate(event: Event) {
        // Disposing first stops an older event's date from landing on this row after it has been
        // rebound to another event.
        mDateDisposable?.dispose()
        mDateDisposable = Observable.fromCallable {
            summaryTsToString(mDate.context, event.originServerTs)
        }.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { dateStr -> mDate.text = dateStr }
    }

    private fun setName(message: Message, event: Event, roomState: RoomState) {
       
        // apply returns its non-null receiver, so the run branch runs only when proxy_for is null
        // and the sender's global display name is used.
        message.proxy_for?.apply {
            mName?.text = display_name
        } ?: run {
            mName.text = RemarkManager.globalDisplayName(event.sender)
        }
    }

    fun onBind(event: Event, key: String) {
        val message = JsonUtils.toMessage(event.content)
        setAvatar(message, event.sender)
        setName(message, event, roomState)
        setDate(event)
        textHighlight(JsonUtils.toMessage(event.content).body, event.highlights, mContent)
        view.setOnClickListener {
            (itemView.context as Activity).hideSoftInput()
            RoomActivity.start2(itemView.context, roomState.roomId, event.eventId, false)
        }
    }

    companion object {
        /**
         * Each term is searched case-insensitively, with the next search starting one character
         * after the previous match. For "Hello hello" and "hello", spans cover 0..5 and 6..11,
         * then the search from 7 finds nothing. Matches can overlap: "aaa" with "aa" gives 0..2
         * and 1..3.
         */
        fun textHighlight(str: String, keyText: ArrayList<String>, textView: TextView) {
            val ssb = SpannableStringBuilder(str)
            val color = attrColor(textView.context, R.attr.TP_color_normal)

            keyText.forEach {
                val k = str.indexOf(it, ignoreCase = true)
                if (k > -1) {
                    var x = k
                    while (x > -1) {
                        val start = x
                        val end = start + it.length
                        ssb.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        x = str.indexOf(it, x + 1, ignoreCase = true)
                    }
                }
            }
            textView.text = ssb
        }
    }
}

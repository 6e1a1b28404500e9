/*
 * Shows the contents of a combined-forward message as a scrolling list and lets the user forward
 * the whole bundle again. The message arrives as JSON in the intent; its wrapped events are parsed
 * into Message objects on a background thread, and a synthetic date-range row is put first before
 * the list reaches a multi-type adapter. During parsing, image and video messages are collected in
 * event order into mMediaItems, so a tap on either opens the media viewer at that item among all
 * media in the bundle. Row binders map adapter position n to event n-1, which depends on the date
 * row being at position 0.
 */
package com.syvonix.finochatmessage.mergeforward

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.text.chatTs2String
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.components.utils.bindToLifecycleSafely
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.forward.ForwardCombine
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.staticMap
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.MediaMetaDataUtils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity
import com.syvonix.finochatmessage.chat.ui.LocationActivity
import com.syvonix.finochatmessage.chat.ui.SecurityViewerActivity
import com.makeramen.roundedimageview.RoundedImageView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.startActivity
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.AppletMessage
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils

class CombineForwardActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Writes the message JSON under "MSG" and the room ID under "roomid". onCreate and the
         * forward popup read these same keys back, so the names must match in both places.
         */
        fun start(activity: Context, message: CombineForwardMessage, roomId: String) {
            activity.startActivity(
                Intent(activity, CombineForwardActivity::class.java)
                        .putExtra("MSG", message.toJson())
                        .putExtra("roomid", roomId)
            )
        }
    }

    /**
     * The popup is built on first use from onOptionsItemSelected. Its callback dismisses the popup
     * before acting on the clicked id, and only R.id.forward does anything. NONE thread mode is
     * enough because only main-thread UI callbacks touch it.
     */
    private val mPopupWindow: CombineForwardPopup by lazy(LazyThreadSafetyMode.NONE) {
        CombineForwardPopup(this) {
            mPopupWindow.dismiss()
            when (it) {
                R.id.forward -> {
                    // The room ID comes from the "roomid" extra set by start. Both this and the
                    // current session are force-unwrapped, so a launch without them throws here.
                    val roomId = this.intent.getStringExtra("roomid")!!
                    val session = ServiceFactory.getInstance().sessionManager.currentSession!!
                    val room = session.dataHandler.getRoom(roomId, false)
                    when {
                        // In a secret room with forwarding disabled, a toast refuses the action
                        // and nothing is sent.
                        room.state.is_secret && !room.state.enable_forward -> {
                            Toast.makeText(this, "此群是保密群，已设置禁止转发", Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                            // The whole combined message is forwarded again as JSON, tagged with
                            // its source room, through the IForwardManager service looked up with
                            // ARouter.
                            val forwardCombine = ForwardCombine(mMessage.toJson(), roomId)
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IForwardManager::class.java).sendForward(this, forwardCombine)
                        }
                    }
                }
            }
        }
    }


    private lateinit var mMessage: CombineForwardMessage
    private lateinit var mAdapter: BaseAdapter<Message>
    /**
     * Holds image and video messages paired with their viewer data, in the same order as the
     * events. It is filled on the background thread in doOnNext. The adapter gets data only after
     * toList completes, so every add has happened before any row can be tapped.
     */
    private val mMediaItems = ArrayList<Pair<Message, MediaViewerData>>()

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_bro)

        // Rebuilds the message from the JSON that start put under "MSG".
        mMessage = gson.fromJson(intent.getStringExtra("MSG"), CombineForwardMessage::class.java)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar, mMessage.body)

        // Reads back the toolbar's title view, so it runs after initToolBar has given the toolbar
        // its title.
        setupToolbar()

        // UI
        val layoutManager = LinearLayoutManager(this)
        layoutManager.isSmoothScrollbarEnabled = true
        findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        val adapter = BaseAdapter<Message>()
        // Row type for the synthetic date-range entry, matched by its private msgtype, showing
        // only the preformatted body.
        adapter.item(
            R.layout.item_combine_forward_date,
            { BaseAdapter.ViewHolder(it) },
            { data, _ ->
                itemView.findViewById<TextView>(R.id.date).text = data.body
            },
            filter = { it.msgtype == "COMBINE_FORWARD_TS" }
        )
        // Binders receive the adapter position, and position 0 is the date row. So adapter index 1
        // maps to events[0], the first wrapped event.
        adapter.item(
            R.layout.item_combine_forward_text,
            { BaseAdapter.ViewHolder(it) },
            { data, index ->
                bindSenderInfo(itemView, mMessage.events[index - 1], index - 1)
                itemView.findViewById<TextView>(R.id.container).text = data.body
            },
            filter = { it.msgtype == "m.text" || it.msgtype == "m.alert" }
        )
        // Image rows open the media viewer over all media in the bundle, not just this image.
        adapter.item(
            R.layout.item_combine_forward_image,
            { BaseAdapter.ViewHolder(it) },
            { data, index ->
                val msg = data as ImageMessage
                bindSenderInfo(itemView, mMessage.events[index - 1], index - 1)
                // An image without info passes an empty thumbnail URL instead of null.
                ImageLoaders.chatMsgLoader().loadChatPreviewImage(
                    itemView.context,
                    msg.url,
                    msg.info?.thumbnailUrl ?: "",
                    itemView.findViewById<ImageView>(R.id.container_img),
                    null
                )
                itemView.findViewById<ImageView>(R.id.container_img)
                    .setOnClickListener {
                        // The start index is the position of this message within mMediaItems. For
                        // example, with events image, text, video, image, mMediaItems holds three
                        // entries, and tapping the last image opens at index 2.
                        ImageVideoViewerActivity.companion.launch(
                            this@CombineForwardActivity,
                            ArrayList(mMediaItems.map { it.second }),
                            indexOfMessage(msg),
                            null,
                            null,
                            false,
                            true
                        )
                    }
            },
            filter = { it.msgtype == "m.image" }
        )
        // One reference layout serves URL, location, video, file and applet messages, and the
        // branch is chosen by the parsed message's runtime class. Views are recycled across these
        // types, so each branch sets its own title, description, image and click handling.
        adapter.item(
            R.layout.item_combine_forward_reference,
            { BaseAdapter.ViewHolder(it) },
            { data, index ->
                bindSenderInfo(itemView, mMessage.events[index - 1], index - 1)
                when (data) {
                    is UrlMessage -> {
                        // image
                        ImageLoaders.chatMsgLoader().loadUrlImage(
                            itemView.context,
                            data.info.image,
                            itemView.findViewById<ImageView>(R.id.refImage)
                        )
                        itemView.findViewById<TextView>(R.id.refTitle).text =
                            data.info.title ?: ""
                        // The description falls back from the link URL to its domain, then to an
                        // empty string.
                        itemView.findViewById<TextView>(R.id.refDescription).text =
                            data.info.url ?: data.info.domain ?: ""
                        itemView.findViewById<RelativeLayout>(R.id.container_rl)
                            .setOnClickListener {
                                WebViewActivity.start(
                                    itemView.context,
                                    data.info.url,
                                    data.info.title
                                )
                            }
                    }
                    is LocationMessage -> {
                        itemView.findViewById<TextView>(R.id.refTitle).text =
                            data.info.name ?: ""
                        itemView.findViewById<TextView>(R.id.refDescription).text =
                            data.info.address ?: ""
                        val imageView = itemView.findViewById<ImageView>(R.id.refImage)
                        val lat = data.info.latitude
                        val lon = data.info.longitude
                        // A static map image 40dp square stands in for the location preview.
                        val url = staticMap(
                            lat, lon,
                            width = itemView.context.dip(40),
                            height = itemView.context.dip(40)
                        )
                        com.bumptech.glide.Glide.with(imageView).load(url).apply(ImageOptions.chatPreviewOptions)
                            .into(imageView)
                        itemView.findViewById<RelativeLayout>(R.id.container_rl)
                            .setOnClickListener {
                                // The location screen gets the place details plus the event and
                                // room IDs of the wrapped event at index - 1.
                                itemView.context.startActivity<LocationActivity>(
                                    *LocationActivity.viewArgs(
                                        name = data.info.name,
                                        address = data.info.address,
                                        latitude = data.info.latitude,
                                        longitude = data.info.longitude,
                                        eventId = mMessage.events[index - 1].eventId,
                                        roomId = mMessage.events[index - 1].roomId,
                                        msgType = data.msgtype,
                                        msgContent = data.toJson()
                                    )
                                )
                            }
                    }
                    is VideoMessage -> {
                        itemView.findViewById<TextView>(R.id.refTitle).text = data.body
                        itemView.findViewById<ImageView>(R.id.refImage).also { targetView ->
                            ImageLoaders.chatMsgLoader().loadChatPreviewImage(
                                targetView.context,
                                data.info.thumbnail_url, null, targetView
                            )
                        }
                        itemView.findViewById<TextView>(R.id.refDescription).text =
                            MediaMetaDataUtils.formatDuration((data.info.duration ?: 0).toLong())
                        itemView.findViewById<RelativeLayout>(R.id.container_rl)
                            .setOnClickListener {
                                ImageVideoViewerActivity.companion.launch(
                                    this@CombineForwardActivity,
                                    ArrayList(mMediaItems.map { it.second }),
                                    indexOfMessage(data),
                                    null,
                                    null,
                                    false,
                                    true
                                )
                            }
                    }
                    is FileMessage -> {
                        itemView.findViewById<TextView>(R.id.refTitle).text = data.body
                        itemView.findViewById<ImageView>(R.id.refImage).also { targetView ->
                            targetView.setImageResource(FileIcon.getFileIcon(data.body.getFileExt() ?: ""))
                        }
                        itemView.findViewById<TextView>(R.id.refDescription).text =
                            (data.info?.size ?: 0L).formatFileSize()
                        itemView.findViewById<RelativeLayout>(R.id.container_rl)
                            .setOnClickListener {
                                val content = data.toJson()
                                // Builds viewer data for this single file, with the thumbnail and
                                // extra fields left null and the wrapped event's ID attached. The
                                // security flag and the app-wide watermark setting are passed
                                // along with the room ID.
                                val mediaViewerData = MediaViewerData(
                                    content,
                                    data.msgtype,
                                    data.url,
                                    data.mimeType,
                                    null, null, null, null,
                                    data.body,
                                    mMessage.events[index - 1].eventId
                                )
                                val watermark = ServiceFactory.getInstance().options.appConfig.watermark.watermark
                                itemView.context.startActivity<SecurityViewerActivity>(
                                    "extra" to mediaViewerData,
                                    "roomId" to mMessage.events[index - 1].roomId,
                                    "isSecurity" to data.hasFlag(2),
                                    "isWaterMark" to watermark
                                )
                            }
                    }
                    is AppletMessage -> {
                        itemView.findViewById<TextView>(R.id.refTitle).text =
                            data.info.appTitle
                        itemView.findViewById<TextView>(R.id.refDescription).text = ""
                        // The listener is cleared because a recycled row may still hold a click
                        // handler from an earlier URL, location, video or file binding. The
                        // description is emptied for the same reason.
                        itemView.findViewById<RelativeLayout>(R.id.container_rl)
                            .setOnClickListener(null)
                        itemView.findViewById<ImageView>(R.id.refImage)
                            .also { targetView ->
                                com.bumptech.glide.Glide.with(targetView)
                                    .load(data.info.appInfo?.asJsonObject?.get("payload")?.asJsonObject?.get(
                                        "imgUrl"
                                    )?.asString ?: "")
                                    .apply(ImageOptions.chatPreviewOptions)
                                    .into(targetView)
                            }
                    }
                }
            },
            filter = {
                it.msgtype == "m.url" || it.msgtype == "m.location" ||
                        it.msgtype == "m.video" || it.msgtype == "m.file" || it.msgtype == "fc.applet"
            }
        )
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        mAdapter = adapter

        // 准备数据
        Observable
            .fromIterable(mMessage.events)
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .map { JsonUtils.toMessage(it.content) }
            .doOnNext { msg ->
                if (msg is VideoMessage) {
                    val content = msg.toJson()
                    val mediaViewerData = MediaViewerData(
                        content,
                        msg.msgtype,
                        msg.url ?: "",
                        msg.mimeType,
                        msg.file,
                        msg.info.thumbnail_url,
                        null, null,
                        msg.body,
                        null
                    )
                    mMediaItems.add(Pair(msg, mediaViewerData))
                } else if (msg is ImageMessage) {
                    val content = msg.toJson()
                    val mediaViewerData = MediaViewerData(
                        content,
                        msg.msgtype,
                        msg.url ?: "",
                        msg.mimeType,
                        msg.file,
                        msg.info?.thumbnailUrl,
                        null, null,
                        msg.body,
                        null
                    )
                    mMediaItems.add(Pair(msg, mediaViewerData))
                }
            }
            .toList()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .bindToLifecycleSafely(this)
            .subscribe({ list ->
                val startTimestamp = mMessage.events.first().originServerTs
                val endTimestamp = mMessage.events.last().originServerTs
                // Inserting at position 0 is what makes the index - 1 mapping in the row binders
                // line up with mMessage.events.
                list.add(0, TimestampMessage(startTimestamp, endTimestamp))
                mAdapter.setData(list)
            }, { error ->
                Log.e("CombineForwardActivity", "fromIterable(mMessage.events)", error)
            })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_combine_forward, menu)
        // A menu item with a custom action view does not trigger onOptionsItemSelected when
        // clicked. So clicks on the view are routed there by hand, throttled to at most one per
        // second to stop double-opening the popup.
        val item = menu?.findItem(R.id.forward)
        if (item != null) {
            item.actionView?.also {
                com.jakewharton.rxbinding2.view.RxView.clicks(it).bindToLifecycle(this)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        this.onOptionsItemSelected(item)
                    }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.forward) {
            // The popup is shown at the bottom of the screen, anchored to the layout's root hook
            // view.
            mPopupWindow.showAtLocation(findViewById<LinearLayout>(R.id.activity_hook), Gravity.BOTTOM, 0, 0)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Scans mMediaItems and compares with ==. The messages in the adapter list are the same
     * objects stored during parsing, so they match. If nothing matches, the result is 0 and the
     * viewer opens at the first media item.
     */
    private fun indexOfMessage(message: Message): Int {
        mMediaItems.forEachIndexed { index, s ->
            if (s.first == message) {
                return index
            }
        }
        return 0
    }


    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        findTitleView(toolbar)?.also { title ->
            title.setSingleLine(false)
            title.maxLines = 2
            // Lets a long bundle title wrap to two lines with 3sp of vertical padding. The toolbar
            // height becomes wrap-content so the second line is not clipped.
            title.setPadding(title.paddingLeft, title.sp(3), title.paddingRight, title.sp(3))
            findViewById<Toolbar>(R.id.toolbar).layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Reads Toolbar's private mTitleTextView field through reflection. If the field is missing,
     * inaccessible or still null (the cast to a non-null TextView throws), the error is logged and
     * null is returned, so setupToolbar leaves the toolbar unchanged.
     */
    private fun findTitleView(toolbar: Toolbar): TextView? {
        return try {
            val titleTextViewField = Toolbar::class.java.getDeclaredField("mTitleTextView")
            titleTextViewField.isAccessible = true
            titleTextViewField.get(toolbar) as TextView
        } catch (e: Exception) {
            Log.e("CombineForwardActivity", "getTextView", e)
            null
        }
    }

    /**
     * Synthetic first row carrying the bundle's date range. Both ends are formatted as
     * year/month/day in the default time zone. If they fall on the same day, body holds that one
     * date; otherwise it reads "from~to".
     */
    private class TimestampMessage(startTimestamp: Long, endTimestamp: Long) : Message() {
        init {
            msgtype = "COMBINE_FORWARD_TS"
            val yyyyMMdd = SimpleDateFormat("yyyy/MM/dd", Locale.ROOT)
            val from = yyyyMMdd.format(Date(startTimestamp))
            val to = yyyyMMdd.format(Date(endTimestamp))
            body = if (from == to) from else "$from~$to"
        }
    }

    /**
     * Shows the avatar only when the sender differs from the previous event's sender, and the
     * first event always shows it. For senders A, A, B the avatars are shown, hidden, shown.
     * INVISIBLE keeps the avatar's space so consecutive rows stay aligned.
     */
    private fun bindSenderInfo(itemView: View, event: Event, index: Int) {
        val sameSender = index != 0 && event.sender == mMessage.events[index - 1].sender
        if (sameSender) {
            itemView.findViewById<RoundedImageView>(R.id.avatar).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<RoundedImageView>(R.id.avatar).visibility = View.VISIBLE
            ImageLoaders.userAvatarLoader().loadByUserId(
                itemView.findViewById<RoundedImageView>(R.id.avatar).context,
                event.sender,
                itemView.findViewById<RoundedImageView>(R.id.avatar)
            )
        }

        // The name and time are set on every row, even when the avatar is hidden.
        itemView.findViewById<TextView>(R.id.name).text = event.finSenderName
        itemView.findViewById<TextView>(R.id.date).text = chatTs2String(this, event.originServerTs)
    }
}

/*
 * Binds the parts shared by chat message rows: date header, avatar and name, bubble background,
 * send-state icons, read receipt and multi-select checkbox. onBind drives it all. It sets date
 * visibility from timestamps and positions the container by sender side and full-width flag. For
 * normal rows it fills avatar, name, bubble and receipt, and it wires click and touch listeners
 * only when the sender is a room member. Last it refreshes the loading, resend, cancel-upload and
 * selection state. Subclasses hook in through onItemClick, onContentTouch, onContentLongClick,
 * isLoading and the bubble methods. The doubleClick and onTouchUp flags carry state between
 * successive events on the same bound row.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide
import com.syvonix.finochat.components.graphics.tint
import com.syvonix.finochat.components.text.chatTs2String
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.custom.BubbleShape
import com.syvonix.finochat.modules.custom.InterceptTouchRelativeLayout
import com.syvonix.finochat.modules.custom.bubbleDrawable
import com.syvonix.finochat.modules.custom.bubbleStateListDrawable
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.repository.matrix.UserKt.isBot
import com.syvonix.finochat.repository.matrix.isTextMessage
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.externalMark
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.attrColor

import org.jetbrains.anko.dip
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.ReceiptData
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.ProductMessage
import org.gallarel.androidsdk.util.JsonUtils

@Keep
abstract class CommonInfoViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {
    /**
     * Filled by initMsgBubbleColor and read by setMsgBubble and blingbling, so it must be set
     * before either builds a drawable.
     */
    protected var bubbleColor = 0
    protected var bubbleStrokeColor = 0
    /**
     * True between a first tap and either the delayed single-click action or a second tap that
     * turns it into a double click.
     */
    private var doubleClick: Boolean = false
    protected var date: TextView
    protected var avatar: ImageView
    protected var username: TextView?
    protected var msgContentView: View
    private var pbLoading: ProgressBar?
    private val readReceipt: TextView
    private var icResend: ImageView?
    private var icCancelUpload: ImageView?
    private val cbSelect: CheckBox
    private var external: TextView?
    protected var showPressEffect = true
    /**
     * Returned from ACTION_UP by the touch listener; the long-click handler sets it true so the
     * release after a long press is consumed.
     */
    private var onTouchUp = true

    protected var bubbleStrokeWidth = mContext.dip(0.3f)

    companion object {
        // Three minutes in milliseconds, 180000; a gap between rows larger than this shows the
        // date header.
        private const val MESSAGE_TIMESTAMP_SPAN = 3 * 60 * 1000
        // Upper bound on rows in mAdapter.pendingRows, enforced in selectItem.
        private const val SELECTED_ROW_LIMIT_COUNT = 50
    }

    /**
     * Nullable views are optional in the inflated layout, and every later use of them goes through
     * a safe call.
     */
    init {
        date = itemView.findViewById(R.id.msg_header_date)
        avatar = itemView.findViewById(R.id.avatar)
        username = itemView.findViewById(R.id.username)
        msgContentView = itemView.findViewById(R.id.msg_body)
        pbLoading = itemView.findViewById(R.id.pb_loading)
        readReceipt = itemView.findViewById(R.id.read_receipt)
        icResend = itemView.findViewById(R.id.ic_resend)
        icCancelUpload = itemView.findViewById(R.id.ic_cancel_upload)
        cbSelect = itemView.findViewById(R.id.cb_select)
        external = itemView.findViewById(R.id.external)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addContentListener(row: MessageRow, member: RoomMember) {
        val message = JsonUtils.toMessage(row.event.content)

        avatar.setOnClickListener {
            mMessageItemListener?.onMemberClick(itemView, member, message.proxy_for)
        }
        avatar.setOnLongClickListener {
            mMessageItemListener?.onMemberLongClick(itemView, member) == true
        }

        val content = msgContentView

        // A room event handler that returns true consumes the tap; otherwise the subclass hook
        // runs before the listener callback.
        val itemClickAction = {
            doubleClick = false
            // The host's RoomEventHandler, where one is set, has the tap first; true keeps it.
            if (ServiceFactory.getInstance().chatRoomManager.getRoomEventHandler()?.onMessageClick(mContext, row.event, message) != true) {
                onItemClick(row)
                mMessageItemListener?.onItemChildClick(mAdapter, this@CommonInfoViewHolder, content, row, adapterPosition)
            }
        }

        // The same Runnable instance must be posted and removed, or removeCallbacks could not
        // cancel the pending single click.
        val runnable = Runnable { itemClickAction() }

        content.setOnClickListener {
            // Second tap within the 300 ms window: cancel the pending single click and report a
            // double click instead.
            if (doubleClick) {
                content.removeCallbacks(runnable)
                doubleClick = false
                mMessageItemListener?.onRowViewClick(content, row)
            } else {
                doubleClick = true
                // text, audio and product messages wait briefly for a possible double click
                val needWaitNextClickOption = message.isTextMessage() || message is AudioMessage || message is ProductMessage
                // Other types run the click at once, which also clears doubleClick, so for them
                // every tap is a single click.
                if (needWaitNextClickOption) {
                    content.postDelayed(runnable, 300)
                } else
                    itemClickAction()
            }
        }

        val point = PointF()
        // Subclasses see every touch position first; ACTION_DOWN records the point relative to the
        // content view and returns false so normal click and long-click detection still run.
        content.setOnTouchListener { v, event ->
            onContentTouch(event.x.toInt(), event.y.toInt())
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    onTouchUp = false
                    point.set(event.x, event.y)
                    false
                }
                // After a long click this returns true, which keeps the view from also firing its
                // click listener on release.
                MotionEvent.ACTION_UP -> onTouchUp
                else -> false
            }
        }
        content.setOnLongClickListener {
            val location = IntArray(2)
            content.getLocationInWindow(location)
            // Adds the view's window position so the point handed on is in window coordinates.
            point.offset(location[0].toFloat(), location[1].toFloat())
            val onContentLongClicked = onContentLongClick(point.x.toInt(), point.y.toInt())
            onTouchUp = true
            // Subclasses that handle the long press stop it here; otherwise the listener's
            // onRowTouch decides, and with no listener the press is not consumed.
            return@setOnLongClickListener if (onContentLongClicked) {
                true
            } else {
                return@setOnLongClickListener mMessageItemListener?.onRowTouch(mAdapter, this@CommonInfoViewHolder.itemView, point, row, adapterPosition)
                        ?: false
            }
        }
    }

    /**
     * Second type list for showMultiSelect; a row's checkbox can be enabled only if its type
     * appears here as well.
     */
    private fun isSelectable(msgType: String): Boolean {
        return when (msgType) {
            Message.MSGTYPE_FILE,
            Message.MSGTYPE_TEXT,
            "m.alert",
            Message.MSGTYPE_AUDIO,
            Message.MSGTYPE_EMOTE,
            Message.MSGTYPE_IMAGE,
            Message.MSGTYPE_VIDEO,
            "m.combine_forward",
            "m.url",
            Message.MSGTYPE_LOCATION -> true
            else -> false
        }
    }

    private fun setAvatar(message: Message, userId: String) {
        // The proxy_for avatar wins when it is non-empty; otherwise the avatar is loaded by the
        // sender's user id.
        val avatarUrl = message.proxy_for?.avatar_url
        if (avatarUrl.isNullOrEmpty()) {
            ImageLoaders.userAvatarLoader().loadByUserId(mContext, userId, avatar)
        } else {
            Glide.with(mContext)
                    .load(avatarUrl ?: "")
                    .apply(ImageOptions.userAvatarOptions)
                    .into(avatar)
        }
    }

    private fun showCancelUpload(event: Event) {
        val sessionManager = ServiceFactory.getInstance().sessionManager
        val isUploading = event.isUploadingMedias(sessionManager.mediaCache)
        val canBeResent = event.canBeResent()
        // The cancel icon shows only while media is uploading and the event cannot yet be resent.
        icCancelUpload?.visibility = if (isUploading && !canBeResent) View.VISIBLE else View.GONE
        if (isUploading) {
            icCancelUpload?.setOnClickListener {
                mMessageItemListener?.onEventRangeAction(mAdapter, event, "", R.id.cancel_upload, adapterPosition)
            }
        }
    }

    private fun showLoading(event: Event) {
        if (pbLoading != null) {
            val sessionManager = ServiceFactory.getInstance().sessionManager
            // Parsed as (own event sending with no media upload in progress) or isLoading, so a
            // subclass can force the spinner on regardless of send state.
            val showIndeterminateProgress = isSender(event) && event.isSending && !event.isUploadingMedias(sessionManager.mediaCache) || isLoading
            pbLoading?.visibility = if (showIndeterminateProgress) View.VISIBLE else View.GONE
        }
    }

    private fun showMultiSelect(row: MessageRow, message: Message) {
        // The checkbox is shown only while mAdapter.hasMore() is true.
        cbSelect.visibility = if (mAdapter.hasMore()) View.VISIBLE else View.GONE

        var enable = when (message.msgtype) {
            "m.swan.product",
            Message.MSGTYPE_FILE,
            Message.MSGTYPE_TEXT,
            "m.alert",
            Message.MSGTYPE_AUDIO,
            Message.MSGTYPE_EMOTE,
            Message.MSGTYPE_IMAGE,
            Message.MSGTYPE_VIDEO,
            "m.combine_forward",
            "m.url",
            "m.webview",
            Message.MSGTYPE_LOCATION,
            "fc.applet" -> true
            else -> false
        }
        // Both lists must contain the type and flag 2 must be absent, so "m.swan.product",
        // "m.webview" and "fc.applet" end up disabled.
        enable = enable && !message.hasFlag(2) && isSelectable(message.msgtype)
        cbSelect.isEnabled = enable

        (itemView as InterceptTouchRelativeLayout).interceptTouchEvent = mAdapter.hasMore()
        if (!mAdapter.hasMore()) {
            itemView.setOnClickListener(null)
            itemView.isClickable = false
        } else {
            itemView.setOnClickListener {
                selectItem(row)
            }
        }
        cbSelect.isChecked = mAdapter.pendingRows.contains(row)
    }

    private fun showReadReceipt(row: MessageRow) {
        val looseLicense = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
        // Only feature-licensed builds show read status.
        if (!looseLicense.isReadStatus) return

        // Only the adapter's chosen readReceiptRow that has been sent shows a receipt; every other
        // row hides it.
        if (row == mAdapter.readReceiptRow && row.event.isSent) {
            readReceipt.visibility = View.VISIBLE
            val roomState = row.getRoomState()
            readReceipt.setTextColor(if (roomState.is_direct) Color.parseColor("#b2b2b2") else attrColor(mContext, R.attr.TP_color_normal))
            if (roomState.is_direct) {
                readReceipt.setText(R.string.read_receipt)
            } else {
                val dataHandler = mSession.dataHandler
                val store = dataHandler.store
                // Receipts from the sender and from bots are dropped, and the count is compared
                // with the joined non-bot members.
                val allReceipts = store.getEventReceipts(roomState.roomId, row.event.eventId, false, true)
                val list = mutableListOf<ReceiptData>()
                for (readReceipt in allReceipts) {
                    if (readReceipt.userId != row.event.sender && !isBot(readReceipt.userId)) {
                        list.add(readReceipt)
                    }
                }
                val room = store.getRoom(row.getRoomState().roomId)
                val list1 = mutableListOf<RoomMember>()
                for (roomMember in room.joinedMembers) {
                    if (!isBot(roomMember.userId)) {
                        list1.add(roomMember)
                    }
                }
                // The sender is among the members but never among the receipts, hence the +1: for
                // example 5 non-bot members and 4 receipts show the all-read text, while 3
                // receipts show the count 3.
                readReceipt.text = if (list1.size == list.size + 1) {
                    mContext.getString(R.string.sdk_common_read_receipt_all_read)
                } else {
                    mContext.getString(R.string.read_receipt_format, list.size)
                }

                readReceipt.setOnClickListener {
                    if (list.size > 0) {
                        mMessageItemListener!!.onUrlAction(mUserId, roomState.roomId, row.event.eventId, row.event.sender)
                    }
                }
            }
        } else {
            readReceipt.visibility = View.GONE
        }
    }

    private fun showResend(event: Event) {
        val canBeResent = event.canBeResent()
        // Resend applies only to events that canBeResent reports as resendable.
        icResend?.visibility = if (canBeResent) View.VISIBLE else View.GONE
        if (canBeResent) {
            icResend?.setOnClickListener {
                mMessageItemListener?.onEventRangeAction(mAdapter, event, "", R.id.resend_message, adapterPosition)
            }
        }
    }

    /**
     * Flashes the bubble toward a highlight fill and stroke, then puts the previous background
     * back.
     */
    fun blingbling() {
        val colorStart = Color.parseColor("#FFECCE")
        val colorEnd = Color.parseColor("#F5A623")
        val oldBg = msgContentView.background

        // A fresh drawable is swapped in so the animator mutates only its shape, leaving oldBg
        // intact for restoring.
        val drawable = bubbleDrawable(mContext, bubbleColor, bubbleStrokeColor, bubbleStrokeWidth, isSender)
        msgContentView.background = drawable
        val shape = drawable.shape as BubbleShape
        val evaluator = ArgbEvaluator()
        val animator = ValueAnimator.ofObject(
                ColorEvaluator(evaluator),
                bubbleColor to bubbleStrokeColor,
                colorStart to colorEnd)
        // Two repeats in reverse mode give three 1000 ms passes: out, back, out again, about 3 s
        // in all, ending on the highlight colors just before the original background returns.
        animator.repeatCount = 2
        animator.repeatMode = ValueAnimator.REVERSE
        animator.duration = 1000
        animator.addUpdateListener(ColorAnimatorListener(shape, drawable))
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                msgContentView.background = oldBg
            }
        })
        animator.start()
    }

    /**
     * Host and guest bubbles read different theme attributes, chosen by isSender.
     */
    protected open fun initMsgBubbleColor(row: MessageRow) {
        bubbleColor = attrColor(mContext, if (isSender) R.attr.Bubble_Host_solid_color else R.attr.Bubble_Guest_solid_color)
        bubbleStrokeColor = attrColor(mContext, if (isSender) R.attr.Bubble_Host_stroke_color else R.attr.Bubble_Guest_stroke_color)
    }

    protected open val isLoading: Boolean
        get() = false

    /**
     * Returns screen width minus reserved space in dp. For a full-width message with no resend,
     * sending or selection state only the 10 dp padding is reserved. For a normal row in the same
     * state the avatar's 52 dp plus 10 dp padding gives 62, raised to the 70 dp minimum. A
     * resendable event that is still sending reserves 65 + 27 + 10 = 102 dp.
     */
    fun maxContentWidth(row: MessageRow): Int {
        val message = JsonUtils.toMessage(row.event.content)
        return if (message.fullwidth == true) {
            val padding = 10
            val avatarSize = 0
            val sendFailStateSize = if (row.event.canBeResent()) 13 else 0// stateIcon+margins
            val sendProgressSize = if (row.event.isSending) 27 else 0// progress+margins
            val loadingSize = if (mAdapter.hasMore()) 48 else 0
            // No avatar space here, since full-width rows hide the avatar in onBind.
            val contentMaxWidth = mContext.resources.displayMetrics.widthPixels - mContext.dip(avatarSize + sendFailStateSize + sendProgressSize + loadingSize + padding)
            contentMaxWidth
        } else {
            val padding = 10// paddingLeft 4 + paddingRight 4 + buffer 2
            val avatarSize = 52
            // The resend icon's 65 replaces the avatar's 52 rather than adding to it.
            val sendFailStateSize = if (row.event.canBeResent()) 65 else avatarSize// stateIcon+margins
            val sendProgressSize = if (row.event.isSending) 27 else 0// progress+margins
            // Reserves 30 dp for a direct chat's receipt or 55 dp for a group's, only on the row
            // that shows one.
            val readStatusSize = if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isReadStatus
                && row == mAdapter.readReceiptRow && row.event.isSent) {
                val maxStatusLength = if (row.getRoomState().is_direct) 25 else 50// 私聊"已读" 直接取文字布局大小
                maxStatusLength + 5
            } else {
                0
            }
            val loadingSize = if (mAdapter.hasMore()) 48 else 0

            // The reservation never drops below 70 dp.
            val contentMaxWidth = mContext.resources.displayMetrics.widthPixels - mContext.dip(Math.max(sendFailStateSize + sendProgressSize + loadingSize + readStatusSize + padding, 70))
            contentMaxWidth
        }
    }

    override fun onBind(row: MessageRow) {
        super.onBind(row)
        val event = row.event
        val adapterPosition = adapterPosition

        // Tints the loading spinner with the theme's normal text color.
        pbLoading?.indeterminateDrawable?.tint(attrColor(mContext, R.attr.TP_color_normal))

        val occurredTime = event.originServerTs
        // The first row has no predecessor; a previous time of 0 then makes any positive timestamp
        // exceed the span.
        val prevEvent = if (adapterPosition > 0) mAdapter.getRow(adapterPosition - 1).event else null
        val prevOccurredTime = prevEvent?.originServerTs ?: 0L
        // Shows the date when the gap to the previous row exceeds three minutes, when the last row
        // is over three minutes old, or when the previous row is a redaction. For example, rows at
        // 10:00:00 and 10:04:00 differ by 240000 ms and the second shows a date.
        if (occurredTime - prevOccurredTime > MESSAGE_TIMESTAMP_SPAN
            || (occurredTime > 0
                && adapterPosition == mAdapter.itemCount - 1
                && System.currentTimeMillis() - occurredTime > MESSAGE_TIMESTAMP_SPAN)
            || Event.EVENT_TYPE_REDACTION == prevEvent?.type) {
            date.visibility = View.VISIBLE
            date.text = chatTs2String(mContext, occurredTime)
        } else {
            date.visibility = View.GONE
        }

        val roomState = row.getRoomState()

        val message = JsonUtils.toMessage(event.content)

        avatar.visibility = View.VISIBLE
        // Marks the name view as having transient state; full-width rows clear the mark in the
        // other branch.
        username?.apply { ViewCompat.setHasTransientState(this, true) }
        itemView.findViewById<LinearLayout>(R.id.msg_container)
                .let {
                    (it.layoutParams as RelativeLayout.LayoutParams).let { params ->
                        if (isSender(event)) {
                            // A holder reused from a full-width row would otherwise keep the end
                            // alignment that branch adds.
                            params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                            // add to margin end
                            params.marginEnd = mContext.dip(4)
                        } else
                            params.marginStart = mContext.dip(4)
                    }
                }
        // Normal rows get avatar, name, bubble and receipt; full-width rows hide the avatar and
        // align the container with wider 8 dp margins.
        if (message.fullwidth != true) {
            val sender = event.sender

            setAvatar(message, sender)
            if (!isSender(event)) {
                // In direct chats the name is hidden; in groups it shows the proxy_for display
                // name if present, else the global display name, plus the external mark.
                if (roomState.is_direct) {
                    username?.visibility = View.GONE
                } else {
                    message.proxy_for?.let { username?.text = it.display_name }
                            ?: username?.setText(RemarkManager.globalDisplayName(event.sender))
                    external?.externalMark(event.sender)
                }
            }

            setMsgBubble(row)

            showReadReceipt(row)
        } else {
            avatar.visibility = View.GONE
            username?.apply { ViewCompat.setHasTransientState(this, false) }
            external?.text = ""
            itemView.findViewById<LinearLayout>(R.id.msg_container)
                    .let {
                        (it.layoutParams as RelativeLayout.LayoutParams).let { params ->
                            if (isSender(event)) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                                params.marginEnd = mContext.dip(8)
                            } else
                                params.marginStart = mContext.dip(8)
                        }
                    }
        }
        // Listeners are wired only when the sender is a room member; otherwise all are cleared so
        // a reused holder keeps no handlers from its previous row.
        val member = roomState.getMember(event.sender)
        member?.let {
            addContentListener(row, it)
        } ?: run {
            avatar.setOnClickListener(null)
            avatar.setOnLongClickListener(null)
            msgContentView.setOnClickListener(null)
            msgContentView.setOnTouchListener(null)
            msgContentView.setOnLongClickListener(null)
        }

        showLoading(event)
        // Resend and cancel-upload controls apply only to the current user's own events.
        if (isSender(event)) {
            showResend(event)
            showCancelUpload(event)
        }
        showMultiSelect(row, message)
    }

    /**
     * Subclass hooks run from the listeners set in addContentListener; the base versions do
     * nothing and decline the long press.
     */
    protected open fun onItemClick(row: MessageRow) {

    }

    protected open fun onContentTouch(x: Int, y: Int) {

    }

    protected open fun onContentLongClick(x: Int, y: Int): Boolean {
        return false
    }

    /**
     * Toggles this row's checkbox and keeps mAdapter.pendingRows in step, then reports the whole
     * list.
     */
    fun selectItem(row: MessageRow) {
        if (!cbSelect.isEnabled) return
        cbSelect.isChecked = !cbSelect.isChecked
        // The size is checked before this row is added, so with 50 rows pending a further check is
        // undone with a toast and nothing is added.
        if (cbSelect.isChecked && mAdapter.pendingRows.size >= SELECTED_ROW_LIMIT_COUNT) {
            val toast = Toast.makeText(mContext, "最多勾选${SELECTED_ROW_LIMIT_COUNT}条消息", Toast.LENGTH_SHORT)
            toast.show()
            cbSelect.isChecked = false
            return
        }

        if (cbSelect.isChecked) {
            mAdapter.pendingRows.add(row)
        } else {
            mAdapter.pendingRows.remove(row)
        }
        mAdapter.pendingRows.apply {
            if (size > 1) {
                // Pending rows are kept in the same order as mAdapter.rows, whatever order they
                // were ticked in.
                sortWith(Comparator { s1, e1 ->
                    val index1 = mAdapter.rows.indexOf(s1)
                    val index2 = mAdapter.rows.indexOf(e1)
                    index1.compareTo(index2)
                })
            }
        }

        mMessageItemListener?.onRowsChanged(mAdapter.pendingRows)
    }

    /**
     * Colors are recomputed first so subclass overrides of initMsgBubbleColor feed the
     * pressed-state bubble drawable.
     */
    protected open fun setMsgBubble(row: MessageRow) {
        initMsgBubbleColor(row)
        msgContentView.background = bubbleStateListDrawable(
            mContext, bubbleColor, bubbleStrokeColor, bubbleStrokeWidth, isSender,
            showPressEffect
        )
    }
}

package com.syvonix.finochatmessage.chat.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.graphics.tint
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.Preferences
import com.syvonix.finochat.repository.crypto.CloudSecretManager
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.roomTopicProperty
import com.syvonix.finochat.repository.message.MessageLimitManager
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.listener.PlaceholderOption
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitFrameBase
import com.syvonix.finochatmessage.convo.adapter.AssistAdapter
import com.syvonix.finochatmessage.capture.InvitePopup
import com.syvonix.finochatmessage.capture.RoomAttachLauncher
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.capture.RoomTypingHelper
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.setCompoundDrawablesWithIntrinsicBounds
import com.syvonix.utility.utils.setTitleEllipsize
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.db.MXLatestChatMessageCache
import org.gallarel.androidsdk.rest.model.Event

class RoomActivity : BaseActivity(), MessageListFragment.ScrollCallback,
        MessageListFragment.TimelineEventListener,
        MessageListFragment.LoadingListener, EditTextProvider {

    private lateinit var session: MXSession

    private lateinit var room: Room
    private lateinit var roomId: String

    private lateinit var mUserId: String
    private var eventId: String? = null
    private var mCallId: String? = null

    private lateinit var mLatestChatMessageCache: MXLatestChatMessageCache
    private var mStatus: String? = null

    private lateinit var progressBars: Array<ProgressBar>

    private var isDirectChat: Boolean = false

    private var messageListFragment: MessageListFragment? = null

    private var hasEnteredRoom: Boolean = false

    private lateinit var mRoomTypingHelper: RoomTypingHelper
    private lateinit var conversationHelper: RoomAttachLauncher

    private lateinit var callHelper: RoomCallController

    private lateinit var assistAdapter: AssistAdapter
    private var conferenceCallView: VectorOngoingConferenceCallView? = null
    private var mPortraitView: PortraitFrameBase? = null
    private var mLastEvent: Event? = null

    /**
     * Returns false when there is no current session or the room is not in the session's data;
     * `room` then stays uninitialised, so `initViews` and anything else reading `room` must run
     * only after a true result.
     */
    private fun initSessionAndRoom(): Boolean {
        ServiceFactory.getInstance().sessionManager.currentSession?.let {
            session = it
            mLatestChatMessageCache = ServiceFactory.getInstance().sessionManager.getDefaultLatestChatMessageCache()
            mUserId = session.credentials.userId

            roomId = intent.getStringExtra("roomId")

            // A missing room returns false before `eventId`, `isDirectChat` or `mCallId` are read
            // from the intent.
            session.dataHandler.getRoom(roomId, false)?.let {
                room = it
            } ?: let {
                return false
            }

            eventId = intent.getStringExtra("eventId")

            // Entering a room tagged as deleted removes its "delete" tag.
            if (RoomUtils.isRoomDeleted(room)) {
                RoomUtils.removeRoomTag(room, "delete")
            }

            if (room.isEncrypted) {
                CloudSecretManager.checkVerifyPassword()
            }

            isDirectChat = RoomSummaryUtils.isDirectRoom(session.dataHandler, roomId)
            mCallId = intent.getStringExtra("callId")
            MessageLimitManager.checkDeleteRoomMessagesOvertime(roomId)
            updateTitle()
            // The subscription is both bound to the lifecycle and kept in `onDestroyDisposer`;
            // each `PlaceholderOption` posted on `RxBus` opens a new `InvitePopup`.
            onDestroyDisposer.add(
                    RxBus.asObservable().filter { it is PlaceholderOption }.cast(PlaceholderOption::class.java)
                            .bindToLifecycle(this)
                            .subscribe {
                                InvitePopup(this).show()
                            })
        } ?: let {
            return false
        }
        return true
    }

    private fun showCustServiceCard() {
        if (room.roomTopicProperty.custService?.type != null) {
            // Outside dispatch mode "B", a closed service gets no card: the card area is cleared
            // and the arrow hidden before returning.
            if (ServiceFactory.getInstance().options.swan.dispatchMode != "B" && room.roomTopicProperty.custService?.isClosed() == true) {
                findViewById<FrameLayout>(R.id.topInfoCard).removeAllViews()
                findViewById<ImageView>(R.id.ivPortraitNavArrow).visibility = View.GONE
                return
            }
            // The staff app shows the retail side's id and other apps show the staff id; a missing
            // id becomes an empty string.
            val staffId = if (ServiceFactory.getInstance().options.appType == AppType.STAFF.value) {
                room.roomTopicProperty.custService?.retailId ?: ""
            } else {
                room.roomTopicProperty.custService?.staffId ?: ""
            }

            (ARouter.getInstance().navigation(ConsultService::class.java))?.createBusinessCard(this, staffId, room.roomTopicProperty.custService?.isClosed(),
                    onClickFinish = {
                        alert(Appcompat, R.string.finish_service_title) {
                            messageResource = R.string.end_service_message
                            // The service is finished first and only then is its card removed.
                            negativeButton(R.string.finish_service) {
                                finishServiceCard()
                                removeServiceCard()
                            }
                            positiveButton(R.string.continue_service) {}

                        }.show()
                    },
                    onInflate = { view, staffId ->
                        view?.let {
                            // Existing children are cleared first, so repeated inflation replaces
                            // the card rather than stacking copies.
                            findViewById<FrameLayout>(R.id.topInfoCard).removeAllViews()
                            findViewById<FrameLayout>(R.id.topInfoCard).addView(it)
                            // Only the retail app checks the staff member's presence, read from
                            // the `staffOnline` field of the JSON in `ext_status_msg`.
                            if (AppType.RETAIL.value == ServiceFactory.getInstance().options.appType) {
                                val staffId = room.roomTopicProperty.custService?.staffId
                                val user = session.dataHandler.getUser(staffId)
                                if (user?.ext_status_msg?.isNotEmpty() == true) {
                                    val jsonObject = JsonParser().parse(user.ext_status_msg) as JsonObject
                                    // A non-primitive `staffOnline` counts as unknown and leaves
                                    // the card uncovered.
                                    val staffOnline = jsonObject["staffOnline"].takeIf { it.isJsonPrimitive }

                                    // Cover the card with a translucent layer while the staff member is offline
                                    if (staffOnline != null && !staffOnline.asBoolean) {
                                        val fillView = View(this@RoomActivity)
                                        // The overlay takes its height from the card area's
                                        // measured height when it is added.
                                        fillView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, findViewById<FrameLayout>(R.id.topInfoCard).getMeasuredHeight())
                                        // ARGB: white at alpha 0xb3, about 70% opaque.
                                        fillView.background = ColorDrawable(Color.parseColor("#b3ffffff"))
                                        findViewById<FrameLayout>(R.id.topInfoCard).addView(fillView)
                                    }

                                }
                            }
                            initChatViews()
                        } ?: run {
                            // A null card view is treated like a closed service: the card area is
                            // cleared and the arrow hidden.
                            findViewById<FrameLayout>(R.id.topInfoCard).removeAllViews()
                            findViewById<ImageView>(R.id.ivPortraitNavArrow).visibility = View.GONE
                        }

                        setPendingText(staffId)
                    }
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun initViews() {
        initToolBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar)?.run {
            setTitleEllipsize(TextUtils.TruncateAt.MIDDLE)
            // Handset mode shows a tinted earpiece icon at the end of the title; otherwise passing
            // null clears any earlier icon.
            val drawable = if (Preferences.isHandsetMode()) {
                ContextCompat.getDrawable(this@RoomActivity, R.drawable.sdk_voice_ic_mark_earpiece)?.tint(this@RoomActivity.attrColor(R.attr.NAV_TP_color_normal))
            } else {
                null
            }
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }

        // Clicks toggle the card only when a portrait view exists.
        RxView.clicks(findViewById<Toolbar>(R.id.toolbar)).subscribe({
            if (mPortraitView != null) {
                val portraitLayout = findViewById<FrameLayout>(R.id.topInfoCard)
                // Auto-scroll is paused so the list does not jump while the card changes height.
                messageListFragment?.setAutoScroll(false)
                portraitLayout.visibility = if (portraitLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE

                portraitLayout.findViewById<ImageView>(R.id.ivPortraitNavArrow).animate()
                        .setDuration(200).rotation(if (portraitLayout.visibility == View.VISIBLE) 0f else 180f)

                // The 200 ms delay matches the arrow animation, so auto-scroll resumes once the
                // rotation ends.
                portraitLayout.findViewById<ImageView>(R.id.ivPortraitNavArrow).postDelayed(
                {
                    messageListFragment?.setAutoScroll(true)
                }, 200
                )
            }
        }, {})

        // Order matters: index 0 is the backward pagination spinner, index 1 the forward one.
        progressBars = arrayOf(
                findViewById<ProgressBar>(R.id.loading_room_paginate_back_progress),
                findViewById<ProgressBar>(R.id.loading_room_paginate_forward_progress))

        mRoomTypingHelper = RoomTypingHelper(this, room, session)

        conversationHelper = RoomAttachLauncher(this)

        conferenceCallView = findViewById(R.id.room_ongoing_conference_call_view)
        callHelper = RoomCallController(this, null, conferenceCallView, session, room,
                roomId, mUserId)
        // `init` must follow construction, and it uses the `room` and `session` that are already
        // set.
        callHelper.init()

        findViewById<TextView>(R.id.tv_forward).setOnClickListener(ForwardClickListener(this))
        findViewById<TextView>(R.id.tv_favorite).setOnClickListener(FavoriteClickListener(this))
        // Runs once at start-up, and again with the current handset setting each time the audio
        // tip's close button is tapped.
        runOrConfirm(false, Preferences.isHandsetMode())
        findViewById<ImageView>(R.id.ivCloseAudioPlayingTip).setOnClickListener {
            runOrConfirm(false, Preferences.isHandsetMode())
        }
    }
}

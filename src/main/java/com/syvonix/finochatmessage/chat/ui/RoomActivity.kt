/*
 * Runs a chat room screen. It resolves the session and room from the launch intent, builds the
 * toolbar, input keyboard, suggestion helpers, function menu and watermark, and hosts a
 * MessageListFragment that shows the room and sends its messages. A room listener and an
 * account-data listener feed live changes into the title, the input lock, the customer-service
 * card and local dispatch notices. Those notices are rows whose event ids are DispatchState names,
 * so a later state can find, replace or remove the rows an earlier one added. onCreate must call
 * initSessionAndRoom before anything else, because almost every step reads the lateinit room,
 * roomId, session and mUserId. Results of screens started from the menu come back through
 * onActivityResult, keyed by numeric request codes that the launching code and the handler must
 * keep in step.
 */
package com.syvonix.finochatmessage.chat.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.view.RxView
import com.syvonix.finochat.components.content.MEDIA_ITEM_OBJ
import com.syvonix.finochat.components.content.ScreenShotContentObserver
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.content.recentNoticedImages
import com.syvonix.finochat.components.content.recentTakenImages
import com.syvonix.finochat.components.graphics.tint
import com.syvonix.finochat.components.text.isBlank
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.getGson
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.components.utils.hasMarkdownNode
import com.syvonix.finochat.components.utils.markwon
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.cgws.PortfolioData
import com.syvonix.finochat.model.forward.ForwardBatch
import com.syvonix.finochat.model.forward.ForwardCombine
import com.syvonix.finochat.model.forward.ForwardUrl
import com.syvonix.finochat.model.space.FileReq
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.Preferences
import com.syvonix.finochat.repository.account.RetailAccountHelper
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.crypto.CloudSecretManager
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.eventbus.WaterMarkEvent
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.matisse.MatisseExtKt
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.ViewedRoomTracker
import com.syvonix.finochat.repository.matrix.anotherMember
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.matrix.isAdmin
import com.syvonix.finochat.repository.matrix.isBanTalk
import com.syvonix.finochat.repository.matrix.isBot
import com.syvonix.finochat.repository.matrix.isFriendsInDirectRoom
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finochat.repository.matrix.roomTopicProperty
import com.syvonix.finochat.repository.message.MessageLimitManager
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.repository.netdisk.NetdiskService
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.repository.stock.StockManager
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.rest.ApiService
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.router.StaticUrls
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.EventStreamService
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochat.utils.SensitiveWordUtils
import com.syvonix.finochat.utils.WatermarkUtil
import com.syvonix.finochat.utils.externalMark
import com.syvonix.finochat.utils.initEmotionKeyboard
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finochat.widget.FuncType
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.api.BotServiceKt.createBotService
import com.syvonix.finochatmessage.capture.CapturedUriHolder
import com.syvonix.finochatmessage.capture.ChannelMentionHelper
import com.syvonix.finochatmessage.capture.CommandSuggester
import com.syvonix.finochatmessage.capture.CustServiceNoticeSender
import com.syvonix.finochatmessage.capture.FundSuggester
import com.syvonix.finochatmessage.capture.GlobalCommandHelper
import com.syvonix.finochatmessage.capture.InvitePopup
import com.syvonix.finochatmessage.capture.KnowledgeHelper
import com.syvonix.finochatmessage.capture.MembersListController
import com.syvonix.finochatmessage.capture.MentionHelper
import com.syvonix.finochatmessage.capture.ReadMarkerManager
import com.syvonix.finochatmessage.capture.RoomAttachLauncher
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.capture.RoomFuncMenu
import com.syvonix.finochatmessage.capture.RoomMediasSender
import com.syvonix.finochatmessage.capture.RoomTypingHelper
import com.syvonix.finochatmessage.capture.StockSuggestion
import com.syvonix.finochatmessage.capture.UrlPreviewHelper
import com.syvonix.finochatmessage.capture.VoiceRecordController
import com.syvonix.finochatmessage.chat.convoui.ConvActionHandler
import com.syvonix.finochatmessage.chat.convoui.ConvNotice
import com.syvonix.finochatmessage.chat.convoui.ConvoViewFactory
import com.syvonix.finochatmessage.chat.listener.ChatRoomListener
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.listener.PlaceholderOption
import com.syvonix.finochatmessage.chat.listener.RoomListener
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitFrameBase
import com.syvonix.finochatmessage.convo.adapter.AssistAdapter
import com.syvonix.finochatmessage.convo.capture.CardsDialog
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity
import com.syvonix.finochatmessage.keyboard.EmoticonsKeyBoard
import com.syvonix.finochatmessage.keyboard.search.AnswerListener
import com.syvonix.finochatmessage.model.convo.assist.AssistItem
import com.syvonix.finochatmessage.model.convo.linear.ConvLinearLayout
import com.syvonix.finochatmessage.model.convo.linear.LinearLayoutParams
import com.syvonix.finochatmessage.model.convo.models.ConvSimpleLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finochatmessage.model.convo.models.LayoutDisplay
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget
import com.syvonix.finochatmessage.model.convo.widget.Widget
import com.syvonix.finochatmessage.model.knowledge.Answer
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.DispatchState
import com.syvonix.finowalletapi.WalletService
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.utils.setCompoundDrawablesWithIntrinsicBounds
import com.syvonix.utility.utils.setTitleEllipsize
import com.syvonix.utility.utils.showSoftInput
import com.syvonix.utility.views.WatermarkView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.zhihu.matisse.Matisse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URLEncoder
import kotlin.math.min
import kotlinx.android.synthetic.main.activity_room.*
import kotlinx.android.synthetic.main.activity_room.view.*
import kotlinx.android.synthetic.main.view_keyboard.view.*
import org.gallarel.androidsdk.MXDataHandler
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.db.MXLatestChatMessageCache
import org.gallarel.androidsdk.listeners.IMXEventListener
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.client.AccountDataRestClient
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.rest.model.User
import org.gallarel.androidsdk.rest.model.message.BusinessCardInfo
import org.gallarel.androidsdk.rest.model.message.BusinessCardMessage
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.ProductInfo
import org.gallarel.androidsdk.rest.model.message.Signal
import org.gallarel.androidsdk.rest.model.message.UrlInfo
import org.gallarel.androidsdk.util.JsonUtils
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.browse
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast
import sj.keyboard.widget.EmoticonsEditText
import sj.keyboard.widget.FuncLayout

/**
 * Chat room screen that wires the input mKeyBoard, suggestion helpers and function menu to the
 * room's message list fragment.
 */
@Route(path = "/finoroom/roomActivity")
class RoomActivity : BaseActivity(),
        MessageListFragment.ScrollCallback,
        MessageListFragment.TimelineEventListener,
        MessageListFragment.LoadingListener,
        EditTextProvider,
        RoomListener,
        ChatRoomListener {

    /**
     * Fades the audio playing tip to transparent over 1000 ms, then sets it to GONE through
     * HideTipRunnable. A ViewPropertyAnimator starts by itself on the next frame, so no start()
     * call is needed. runOrConfirm invokes it when no call is being signalled, and AudioTipShower
     * invokes it again 3.5 s after its own fade-in ends.
     */
    class AudioTipHider(private val activity: RoomActivity) : () -> Unit {

        /**
         * Runs as the end action of the fade-out, so the tip stops taking layout space only once
         * it is fully transparent.
         */
        class HideTipRunnable(private val layout: RelativeLayout) : Runnable {
            override fun run() {
                layout.visibility = View.GONE
            }
        }

        override fun invoke() {
            // The tip is looked up on each invocation rather than held, so the hider keeps working
            // after the activity's views are rebuilt.
            val tipView = activity.findViewById<RelativeLayout>(R.id.rlAudioPlayingTip)
            tipView.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .withEndAction(HideTipRunnable(tipView))
        }
    }

    /**
     * Shows the audio route tip. The icon and text are always switched to the earpiece or speaker
     * variant. Only the earpiece case makes the tip visible: it fades in over 1000 ms and then
     * schedules the hider. The speaker case returns right after updating the text and image,
     * leaving the tip's visibility as it was, which is hidden after the initial runOrConfirm call
     * in initViews.
     */
    class AudioTipShower(
            private val activity: RoomActivity,
            private val handset: Boolean,
            private val hider: AudioTipHider
    ) : () -> Unit {

        override fun invoke() {
            val imageRes: Int
            val textRes: Int
            if (handset) {
                textRes = R.string.fc_is_playing_with_handset
                imageRes = R.drawable.fc_ic_voice_earpiece
            } else {
                textRes = R.string.fc_is_playing_with_speaker
                imageRes = R.drawable.fc_ic_voice_speaker
            }
            activity.findViewById<ImageView>(R.id.ivAudioPlayingTip).setImageResource(imageRes)
            activity.findViewById<TextView>(R.id.tvAudioPlayingTip).setText(textRes)
            // Only the earpiece route is announced; with the speaker route the text is prepared
            // but nothing is shown.
            if (!handset) {
                return
            }

            val tipView = activity.findViewById<RelativeLayout>(R.id.rlAudioPlayingTip)
            tipView.visibility = View.VISIBLE
            tipView.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .withEndAction(DelayedHideRunnable(tipView, this))
        }

        // Fades the tip out again 3.5 s after the fade-in has finished.
        class DelayedHideRunnable(private val layout: RelativeLayout, private val shower: AudioTipShower) : Runnable {
            override fun run() {
                layout.postDelayed({shower.hider.invoke()}, 3500)
            }
        }
    }

    /**
     * RxJava Action that only logs a success line after an order is closed; it takes no input and
     * changes no state.
     */
    object CloseSuccessLogger : Action {
        override fun run() {
            Log.i("RoomActivity", "关单成功")
        }
    }

    /**
     * Rx error consumer that logs a failed evaluation request together with its throwable.
     */
    object EvaluateErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("RoomActivity", "request initiateEvaluate", t)
        }
    }

    /**
     * Dialog button handler that does nothing itself; the dialog's own button handling still
     * closes it.
     */
    object EmptyDialogClickListener : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {}
    }

    /**
     * Logs only the throwable's localized message under the activity tag, without the stack trace.
     */
    object ErrorMessageLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            val msg: String = t.localizedMessage
            Log.e("RoomActivity", msg)
        }
    }

    /**
     * Passes only PlaceholderOption values, the same test that initSessionAndRoom applies inline
     * before it shows an InvitePopup.
     */
    object ListenerMessageFilter : Predicate<Any> {
        override fun test(t: Any): Boolean {
            return t is PlaceholderOption
        }
    }

    /**
     * Groups the dialog bodies used when forwarding selected messages. There are two notices that
     * only explain which message types cannot be forwarded, and two confirmations that continue
     * with the remaining messages, either one by one or merged into a single record.
     */
    class ForwardMenuListener {

        /**
         * Notice for one-by-one forwarding when none of the selection can be sent; its single
         * button just dismisses the dialog.
         */
        object ForwardNoticeBuilder : (AlertBuilder<DialogInterface>) -> Unit {

            object DismissDialogListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }

            override fun invoke(builder: AlertBuilder<DialogInterface>) {
                builder.apply {
                    message = "选择的消息中，语音或其他特殊消息不支持逐条转发"
                    positiveButton("我知道了", DismissDialogListener)
                }
            }
        }

        /**
         * Confirmation for one-by-one forwarding. The positive button sends the kept event ids as
         * a ForwardBatch tagged with this room, and the negative button only dismisses.
         */
        class ForwardConfirmBuilder(private val activity: RoomActivity, private val list: ArrayList<String>) : (AlertBuilder<DialogInterface>) -> Unit {

            inner class ForwardIgnoreListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    // The safe call skips the send when ARouter's navigation returns no
                    // IForwardManager.
                    ARouter.getInstance().navigation(IForwardManager::class.java)?.sendForward(activity, ForwardBatch(list, activity.roomId))
                }
            }

            object CancelDialogListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }

            override fun invoke(builder: AlertBuilder<DialogInterface>) {
                builder.apply {
                    message = "选择的消息中，语音或其他特殊消息不支持逐条转发"
                    positiveButton("忽略并继续", ForwardIgnoreListener())
                    negativeButton("取消", CancelDialogListener)
                }
            }
        }

        /**
         * Notice for merged forwarding when nothing in the selection can be combined; the single
         * button dismisses.
         */
        object MergeNoticeBuilder : (AlertBuilder<DialogInterface>) -> Unit {

            object DismissNoticeListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }

            override fun invoke(builder: AlertBuilder<DialogInterface>) {
                builder.apply {
                    message = "选择的消息中，聊天记录、语音或其他特殊消息不支持合并转发"
                    positiveButton("我知道了", DismissNoticeListener)
                }
            }
        }

        /**
         * Confirmation for merged forwarding. The positive button hands the kept events to
         * forwardEvents, which builds one combined message, and the negative button dismisses.
         */
        class MergeConfirmBuilder(private val activity: RoomActivity, private val list: ArrayList<Event>) : (AlertBuilder<DialogInterface>) -> Unit {

            inner class MergeSendListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    activity.forwardEvents(list)
                }
            }

            object MergeCancelListener : (DialogInterface) -> Unit {
                override fun invoke(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            }

            override fun invoke(builder: AlertBuilder<DialogInterface>) {
                builder.apply {
                    message = "选择的消息中，聊天记录、语音或其他特殊消息不支持合并转发"
                    positiveButton("忽略并继续", MergeSendListener())
                    negativeButton("取消", MergeCancelListener)
                }
            }
        }

    }

    /**
     * Settings menu item set in onCreateOptionsMenu. The room listener shows it on join and hides
     * it on kick. It stays null until the menu exists, which is why those calls are safe calls.
     */
    private var mMenuItem: MenuItem? = null

    private var mReplyingToMessageRow: MessageRow? = null

    private var mStatus: String? = null

    /**
     * Set by the first onResume after it sends the enter-room signal. It keeps later resumes from
     * sending that signal again, and it tells onDestroy to send the matching leave signal.
     */
    private var hasEnteredRoom: Boolean = false

    // UI variables
    private lateinit var progressBars: Array<ProgressBar>

    /**
     * Last value given to onLatestEventDisplayed. It is null until the first call, so the first
     * call always acts, and later calls act only when the value flips.
     */
    private var dispatchFlag: Boolean? = null

    /**
     * Newest event the user is known to have seen. sendReadReceipt sends a receipt for it, and
     * onRowSelected counts the rows that follow it to fill the new-message badge.
     */
    private var lastEvent: Event? = null

    /**
     * True when the list is near its end. onScrolled2 recomputes it, onInitialMessagesLoaded seeds
     * it from the timeline, and onRowSelected uses it to choose between jumping down and showing
     * the badge.
     */
    private var isAtBottom: Boolean = true

    /**
     * First visible row saved by onSaveInstanceState and restored only for the same room. -1 means
     * nothing to restore. onResume hands values above 0 to the fragment and then resets the field
     * to -1.
     */
    private var firstVisibleRow = -1

    /**
     * True only while onResume writes the saved draft back into the editor, so the text-change
     * stream neither saves it again nor sends typing events.
     */
    private var historyLoaded: Boolean = false

    // 是否有新消息
    private var hasUnread = false

    //是否是私聊
    private var isDirectChat = false

    /**
     * Text to send once the initial messages load, read lazily from the pendingMessage extra; null
     * when the extra is absent.
     */
    private val question: String? by lazy { intent.getStringExtra("pendingMessage") }

    // 派单打开
    private val isFormDispatch: Boolean by lazy { intent.getBooleanExtra("isFromDispatch", false) }

    /**
     * Id of the signed-in account, read from the session credentials in initSessionAndRoom.
     */
    private lateinit var mUserId: String

    /**
     * Id of the room this screen shows, from the roomId extra. It is internal so the forward
     * dialog builders can read it.
     */
    internal lateinit var roomId: String

    /**
     * Call id from the intent. onResume launches that call once and then clears it.
     */
    private var mCallId: String? = null

    /**
     * Event the list opens at, from the eventId extra. replaceMessageFragment clears it, and
     * showNewMessageBar sets it when it rebuilds the list around the read receipt.
     */
    private var eventId: String? = null

    /**
     * Room resolved from the session. initSessionAndRoom returns false when the room is unknown,
     * and onDestroy checks isInitialized because onCreate can finish before this field is set.
     */
    internal lateinit var room: Room

    private lateinit var session: MXSession

    /**
     * Per-room draft store. The text-change stream writes the editor text into it, and onResume
     * reads the text back into the editor.
     */
    private lateinit var mLatestChatMessageCache: MXLatestChatMessageCache

    /**
     * Current list fragment. replaceMessageFragment and showNewMessageBar can swap it, so every
     * helper holding it must be re-pointed whenever it changes.
     */
    private var messageListFragment: MessageListFragment? = null  // 对话列表

    /**
     * Sends picked and captured media through the current fragment. Its pending state is saved and
     * restored together with the activity.
     */
    private lateinit var mRoomMediasSender: RoomMediasSender

    /**
     * Created by showNewMessageBar only for a live timeline with a stored summary, so it can stay
     * null and every use is a safe call.
     */
    private var mAssistHelper: ReadMarkerManager? = null

    private lateinit var mRoomTypingHelper: RoomTypingHelper // 正在输入

    /**
     * Link preview for the editor text. While its preview is visible and URL messages are
     * licensed, the send button builds a URL message from its fields.
     */
    private lateinit var mUrlHelper: UrlPreviewHelper

    /**
     * Shared suggestion list in which the mention, channel, stock, fund, knowledge and command
     * helpers show their items; touching the message list hides it.
     */
    lateinit var mPromptManager: MembersListController

    lateinit var mRemindHelper: MentionHelper

    lateinit var mChannelHelper: ChannelMentionHelper

    private lateinit var mRoomMediaChooser: RoomAttachLauncher

    private lateinit var mCallHelper: RoomCallController

    /**
     * Set only after a bot's command list arrives for a direct bot room; it stays null everywhere
     * else.
     */
    private var chatHelper: CommandSuggester? = null

    /**
     * Set for rooms without a direct bot. The send button lets it dispatch a selected command
     * before any other send path runs.
     */
    private var mEventHandler: GlobalCommandHelper? = null

    private lateinit var mKeyBoard: EmoticonsKeyBoard

    private lateinit var mEditText: EmoticonsEditText

    private lateinit var mAssistAdapter: AssistAdapter

    /**
     * recycle view
     */
    private lateinit var mAssistRecyclerView: RecyclerView


    /**
     * Watermark overlay built by setupWatermark and inserted into the message container by
     * setupMessageFragment, which must run after it.
     */
    private lateinit var mWatermark: WatermarkView

    /**
     * Portrait card. While it is null, the toolbar click set up in initViews does nothing.
     */
    private var mPortraitView: PortraitFrameBase? = null // 顶部头像框

    /**
     * Reports screenshots only in secret rooms that allow them, and only when the license has the
     * screenshot feature. It then sends a room notice made of the current member's name and the
     * screenshot text. onResume registers it with a register time, and onPause unregisters it.
     */
    private val screenshotObserver = object : ScreenShotContentObserver(this) {
        override fun onScreenShot(path: String, fileName: String) {
            if (room.state.is_secret && room.state.enable_snapshot) {
                val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
                val feature = licenseService.feature
                if (feature.isTakeScreen) {
                    val hint = room.state.getMemberName(mUserId) + getString(R.string.screenshot_notice)
                    messageListFragment?.messageSendService?.sendRoomNotice(hint)
                }
            }
        }
    }

    /**
     * Room listener that onCreate adds and onDestroy removes. It maps live room changes to updates
     * of the title, input lock, service card and settings menu item.
     */
    private val eventListener = object : MXEventListener() {
        override fun onPresenceUpdate(event: Event?, user: User?) {
            val instance = FinoChatSDKCoreClient.getInstance()
            val service = instance.finoLicenseService()
            val feature = service.feature
            if (feature.isSwan) {
                val sdkOptions = ServiceFactory.getInstance().getOptions()
                // Only retail apps refresh the card on presence, and only when the user carries an
                // extended status, which holds the staffOnline flag the card overlay reads.
                if (sdkOptions.appType == AppType.RETAIL.value && user?.ext_status_msg != null) {
                    showCustServiceCard() // refresh custom customer status
                }
            }
        }

        override fun onLiveEvent(event: Event?, state: RoomState?) {
            when (event!!.type) {
                "m.room.aliases", Event.EVENT_TYPE_STATE_ROOM_NAME -> updateTitle()
                // A topic change can change both the watermark flag and the customer-service data,
                // so both are refreshed.
                Event.EVENT_TYPE_STATE_ROOM_TOPIC -> {
                    updateWatermark(room.state.topic)
                    showCustServiceCard()
                }
                "m.room.archive", Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS -> {
                    // Finds the user with the highest power level before and after the change,
                    // e.g. users {a: 100, b: 50} gives a. A null level counts as -1.
                    val oldTopUser = event.prevContentAsJsonObject?.getAsJsonObject("users")?.entrySet()?.maxBy {
                        it.value?.asInt ?: -1
                    }?.key
                    val newTopUser = event.contentAsJsonObject?.getAsJsonObject("users")?.entrySet()?.maxBy {
                        it.value?.asInt ?: -1
                    }?.key
                    // this user held the highest power level and no longer does
                    if (oldTopUser == mUserId && newTopUser != mUserId) {
                        messageListFragment?.messageAdapter?.releaseResources()
                    }
                    showCustServiceCard()
                }
                // A membership change can rename the room, change whether input is allowed, and
                // lock input when the current user was removed.
                Event.EVENT_TYPE_STATE_ROOM_MEMBER -> {
                    updateTitle()
                    updateInputState()
                    onRoomMemberEvent(event)
                }
                Event.EVENT_TYPE_TYPING -> {
                    // Typing events only refresh the typing indicator and return at once.
                    mRoomTypingHelper.updateTypingIndicator()
                    return
                }
                Event.EVENT_TYPE_MESSAGE -> {
                    val message = JsonUtils.toMessage(event.content)
                    // Messages matter only in customer-service rooms; in other rooms the listener
                    // returns here.
                    val custService = getRoomTopicProperty(room).custService ?: return
                    val options = ServiceFactory.getInstance().getOptions()
                    // A retail client starts the evaluation when a message body equals the
                    // evaluation-request text from resources.
                    if (options.appType == AppType.RETAIL.value
                            && message.body == getString(R.string.reques_evaluate_message)) {
                        initiateEvaluate()
                    }
                    return
                }
            }
        }

        // Joining shows the settings item again and refreshes the title and the service card.
        override fun onJoinRoom(roomId: String?) {
            updateTitle()
            showCustServiceCard()
            mMenuItem?.isVisible = true
        }

        // Being kicked hides the settings item; the screen itself stays open.
        override fun onRoomKick(roomId: String?) {
            updateTitle()
            showCustServiceCard()
            mMenuItem?.isVisible = false
        }

        override fun onLeaveRoom(roomId: String?) {
            // Leaving the room closes the screen.
            finish()
        }

        override fun onRoomFlush(roomId: String?) {
            updateTitle()
        }

        override fun onReadMarkerEvent(roomId: String) {
            // Forwards read marker changes to the read marker helper when it exists.
            mAssistHelper?.onReadMarkerChanged(roomId)
        }

    }

    /**
     * Account data listener for customer-service dispatch, added in onCreate when the license has
     * Swan and removed in onDestroy. It reads the dispatch fields from the map and acts on three
     * states. DISPATCHING removes the timeout row and the dispatching row. ACCEPTED clears the
     * dispatching row, then either opens another room or clears the NONE and SELECTED rows.
     * TIMEOUT replaces the dispatching row with a timeout notice. Any other state returns without
     * change.
     */
    private val accountDataListener = MXDataHandler.OnAccountDataChangeListener { data ->
        var event = data["dispatchState"] as? String
        val acceptRoomId = data["acceptRoomId"] as? String
        val orderId = data["orderId"] as? String
        val questionType = data["questionType"] as? String
        val from = data["from"] as? String
        val staffId = data["staffId"] as? String
        val dispatchRoomId = data["dispatchRoomId"] as? String
        Log.e("RoomActivity", "state $event, dispatchRoomId $dispatchRoomId, acceptRoomId $acceptRoomId," +
                "orderId $orderId, questionType $questionType, from $from, staffId $staffId")
        // dispatchState 派单状态, 问题类型, 派单房间id, 接单房间id, 订单id
        val runnable: Runnable
        // The staff side of a dispatch room has a staffId and ignores the DISPATCHING state.
        if (event == DispatchState.DISPATCHING.name) {
            // if is customer, then listen the dispatch room state
            val custService = getRoomTopicProperty(room).custService?.staffId
            if (!custService.isNullOrEmpty()) {
                return@OnAccountDataChangeListener
            }

            val message = Message().apply {
                msgtype = Message.MSGTYPE_NOTICE
                body = "正在为您匹配服务人员，请稍后…"
            }

            // The local row uses DISPATCHING as its event id, the same id that onResume's matching
            // notice and the ACCEPTED and TIMEOUT branches look for.
            val dispatchEvent = Event(message, session.myUserId, roomId)
            dispatchEvent.eventId = DispatchState.DISPATCHING.name

            // Removes any timeout notice and the dispatching row for this event; the work runs on
            // the UI thread through the final runOnUiThread call.
            runnable = Runnable {
                messageListFragment?.messageAdapter?.removeRowById(DispatchState.TIMEOUT.name)
                messageListFragment?.messageAdapter?.removeRow(MessageRow(dispatchEvent, room.state))
            }
        } else if (event == DispatchState.ACCEPTED.name) {
            // Adapter changes in this branch are posted to the UI thread one by one, because this
            // branch returns before reaching the shared runOnUiThread call.
            runOnUiThread {
                messageListFragment?.messageAdapter?.removeRowById(DispatchState.DISPATCHING.name)
            }
            // When the order was accepted in another room, that room is opened and this list is
            // left as it is.
            if (dispatchRoomId != acceptRoomId) {
                val chatUIManager = FinoChatClient.getInstance().chatUIManager()
                chatUIManager.startRoomChat(this@RoomActivity, acceptRoomId)
                return@OnAccountDataChangeListener
            }
            runOnUiThread {
                messageListFragment?.messageAdapter?.removeRowById(DispatchState.NONE.name)
                messageListFragment?.messageAdapter?.removeRowById(DispatchState.SELECTED.name)
            }
            return@OnAccountDataChangeListener
        } else if (event == DispatchState.TIMEOUT.name) {
            val message = Message().apply {
                msgtype = Message.MSGTYPE_NOTICE
                // The body and the link label come from two separate checks of "from". Any other
                // sender gets the smart-service body and link, which is where the link's click goes.
                body = if (from != "customer-bot") {
                    "尊敬的客户，当前客服繁忙，您可选择咨询智能客服"
                } else {
                    "尊敬的客户，当前客服繁忙，您可选择去留言"
                }
                // noticeType and highlink are local display hints for the notice row; the link
                // label names the action offered in the body.
                extra = mapOf(
                        "noticeType" to "SWAN_LOCAL",
                        "highlink" to if (from == "customer-bot") "去留言" else "智能客服"
                )
            }
            // The timeout notice carries TIMEOUT as its id, so a later DISPATCHING state can
            // remove it by that id.
            val dispatchEvent = Event(message, session.myUserId, roomId)
            dispatchEvent.eventId = DispatchState.TIMEOUT.name

            runnable = Runnable {
                // Replaces the DISPATCHING row in place, so the timeout notice takes its position
                // in the list.
                messageListFragment?.messageAdapter?.replaceEvent(dispatchEvent, DispatchState.DISPATCHING.name)
            }
        } else {
            return@OnAccountDataChangeListener
        }
        // Only the DISPATCHING and TIMEOUT branches reach this point; the others have already
        // returned.
        runOnUiThread(runnable)
    }


    /**
     * Resolves the session, the user id, the room and the room flags from the intent. It returns
     * false when there is no session or the data handler does not know the room, and onCreate then
     * finishes. Nothing else in onCreate may run before it, because it sets the lateinit fields
     * that the other steps read.
     */
    private fun initSessionAndRoom(): Boolean {
        ServiceFactory.getInstance().sessionManager.currentSession?.let {
            session = it
            mLatestChatMessageCache = ServiceFactory.getInstance().sessionManager.getDefaultLatestChatMessageCache()
            mUserId = session.credentials.userId

            roomId = intent.getStringExtra("roomId")

            session.dataHandler.getRoom(roomId, false)?.let {
                room = it
            } ?: let {
                return false
            }

            eventId = intent.getStringExtra("eventId")

            // A room tagged as deleted is opened again by removing that tag.
            if (RoomUtils.isRoomDeleted(room)) {
                RoomUtils.removeRoomTag(room, "delete")
            }

            // Encrypted rooms ask the cloud secret manager to check its status before messages are
            // shown.
            if (room.isEncrypted) {
                CloudSecretManager.INSTANCE.checkStatus()
            }

            isDirectChat = RoomSummaryUtils.isDirectRoom(session.dataHandler, roomId)
            mCallId = intent.getStringExtra("callId")
            // Room messages past their time limit are checked for deletion each time the room
            // opens.
            MessageLimitManager.INSTANCE.checkDeleteRoomMessagesOvertime(roomId)
            updateTitle()
            // Any PlaceholderOption posted on the bus while this screen lives opens the invite
            // popup. The subscription is bound to the lifecycle and also added to
            // onDestroyDisposer.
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

    /**
     * Builds the customer-service card at the top of the screen. Nothing happens when the room has
     * no customer-service type. A closed service clears the card unless the dispatch mode is B.
     * The id sent to the card service is the retail id on staff apps and the staff id on other
     * apps. The callbacks below fill, overlay or clear the card.
     */
    private fun showCustServiceCard() {
        if (room.roomTopicProperty.custService?.type != null) {
            if (ServiceFactory.getInstance().options.swan.dispatchMode != "B" && room.roomTopicProperty.custService?.isClosed == true) {
                findViewById<FrameLayout>(R.id.topInfoCard).removeAllViews()
                findViewById<ImageView>(R.id.ivPortraitNavArrow).visibility = View.GONE
                return
            }
            val staffId = if (ServiceFactory.getInstance().options.appType == AppType.STAFF.value) {
                room.roomTopicProperty.custService?.retailId ?: ""
            } else {
                room.roomTopicProperty.custService?.staffId ?: ""
            }

            (ARouter.getInstance().navigation(ConsultService::class.java))?.createBusinessCard(this, staffId, room.roomTopicProperty.custService?.isClosed,
                    onDismiss = {
                        alert(Appcompat, R.string.finish_service_title) {
                            messageResource = R.string.end_service_message
                            // The negative button finishes the service: it starts the evaluation
                            // and clears the card at once, while the positive button keeps the
                            // service going.
                            negativeButton(R.string.finish_service) {
                                initiateEvaluate()
                                removeServiceCard()
                            }
                            positiveButton(R.string.continue_service) {}

                        }.show()
                    },
                    onSendBusinessCard = { view, staffId ->
                        view?.let {
                            // A card view replaces whatever the container held before.
                            findViewById<FrameLayout>(R.id.topInfoCard).removeAllViews()
                            findViewById<FrameLayout>(R.id.topInfoCard).addView(it)
                            // Retail apps read the staff member's online flag from the JSON in the
                            // user's extended status. JSON that does not parse counts as having no
                            // flag, so no overlay is added.
                            if (AppType.RETAIL.value == ServiceFactory.getInstance().options.appType) {
                                val staffId = room.roomTopicProperty.custService?.staffId
                                val user = session.dataHandler.getUser(staffId)
                                if (user?.ext_status_msg?.isNotEmpty() == true) {
                                    val jsonObject = try {
                                        JsonParser().parse(user.ext_status_msg) as? JsonObject
                                    } catch (e: Exception) {
                                        null
                                    }
                                    val staffOnline = jsonObject?.get("staffOnline")?.takeIf { it.isJsonPrimitive }

                                    // Cover the card with a translucent layer while the staff member is offline
                                    if (staffOnline != null && !staffOnline.asBoolean) {
                                        val fillView = View(this@RoomActivity)
                                        // The overlay takes the container's last measured height,
                                        // so it covers the card only as far as the container had
                                        // been laid out.
                                        fillView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, findViewById<FrameLayout>(R.id.topInfoCard).getMeasuredHeight())
                                        fillView.background = ColorDrawable(Color.parseColor("#b3ffffff"))
                                        findViewById<FrameLayout>(R.id.topInfoCard).addView(fillView)
                                    }

                                }
                            }
                            // A shown card gets the collapse arrow and the toolbar toggle.
                            setupNavArrow()
                        } ?: run {
                            // With no view, the card is cleared and the arrow hidden.
                            findViewById<FrameLayout>(R.id.topInfoCard).removeAllViews()
                            findViewById<ImageView>(R.id.ivPortraitNavArrow).visibility = View.GONE
                        }

                        setPendingText(staffId)
                    }
            )
        }
    }

    /**
     * Sets up the toolbar and its portrait-card toggle, the paging spinners, the typing helper,
     * the attachment launcher, the call controller and the forward and favorite buttons. It reads
     * room, session and mUserId, so it runs after initSessionAndRoom.
     */
    @SuppressLint("CheckResult")
    private fun initViews() {
        initToolBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar)?.run {
            setTitleEllipsize(TextUtils.TruncateAt.MIDDLE)
            // In handset mode the title gets an earpiece mark tinted with the toolbar text color;
            // otherwise the end drawable is cleared.
            val drawable = if (Preferences.isHandsetMode()) {
                ContextCompat.getDrawable(this@RoomActivity, R.drawable.sdk_voice_ic_mark_earpiece)?.tint(this@RoomActivity.attrColor(R.attr.NAV_TP_color_normal))
            } else {
                null
            }
            setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }

        // Toggling the card pauses auto scroll for 200 ms, the same length as the arrow rotation,
        // so the list does not jump while the layout changes. Errors from the click stream are
        // ignored.
        RxView.clicks(findViewById<Toolbar>(R.id.toolbar)).subscribe({
            if (mPortraitView != null) {
                val portraitLayout = findViewById<FrameLayout>(R.id.topInfoCard)
                messageListFragment?.setAutoScroll(false)
                portraitLayout.visibility = if (portraitLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE

                portraitLayout.findViewById<ImageView>(R.id.ivPortraitNavArrow).animate()
                        .setDuration(200).rotation(if (portraitLayout.visibility == View.VISIBLE) 0f else 180f)

                portraitLayout.findViewById<ImageView>(R.id.ivPortraitNavArrow).postDelayed(
                {
                    messageListFragment?.setAutoScroll(true)
                }, 200
                )
            }
        }, {})

        // Index 0 is the backward paging spinner and index 1 the forward one; setLoadingState uses
        // these indexes.
        progressBars = arrayOf(
                findViewById<ProgressBar>(R.id.loading_room_paginate_back_progress),
                findViewById<ProgressBar>(R.id.loading_room_paginate_forward_progress))

        mRoomTypingHelper = RoomTypingHelper(this, room, session)

        mRoomMediaChooser = RoomAttachLauncher(this)

        conferenceCallView = findViewById(R.id.room_ongoing_conference_call_view)
        // The call controller gets the ongoing-call view that onPause and onResume attach and
        // detach listeners to.
        mCallHelper = RoomCallController(this, null, conferenceCallView, session, room,
                roomId, mUserId)
        mCallHelper.init()

        findViewById<TextView>(R.id.tv_forward).setOnClickListener(ForwardClickListener(this))
        findViewById<TextView>(R.id.tv_favorite).setOnClickListener(FavoriteClickListener(this))
        // Starts with the audio tip hidden, since runOrConfirm with false always runs the hider.
        runOrConfirm(false, Preferences.isHandsetMode())
        // The close button hides the tip in the same way.
        findViewById<ImageView>(R.id.ivCloseAudioPlayingTip).setOnClickListener {
            runOrConfirm(false, Preferences.isHandsetMode())
        }
    }





    /**
     * Divider row waiting for its anchor. showNewMessageBar stores it when the read receipt is not
     * loaded, and onInitialMessagesLoaded inserts it once the rebuilt list contains eventId, then
     * clears it.
     */
    private var pendingRow: MessageRow? = null

    /**
     * Paging flags that are not read by the methods here.
     */
    private var loadingBottom = false

    private var loadingTop = false




    /**
     * Builds the watermark view and decides its visibility in this order. Secret rooms follow
     * enable_watermark. A disabled watermark config hides it. A fixed config shows it. A
     * changeable config hides it, follows WaterMarkEvent, and lets the room topic decide through
     * updateWatermark. Only the changeable case reaches updateWatermark.
     */
    private fun setupWatermark() {
        val r = Regex("@(.*?):.*")
        // The lazy ".*?" stops at the first colon, so "@ab:c:d" gives "ab". An id that does not
        // match falls back to the fixed placeholder text.
        val userName = r.find(mUserId)?.groupValues?.get(1) ?: "用户ID"
        val name = session.myUser?.displayname
        mWatermark = WatermarkView(this)
        // The session display name takes priority over the part taken from the user id.
        mWatermark.setWatermark(WatermarkUtil.watermarkUsername(name ?: userName))
        mWatermark.setDescription(WatermarkUtil.watermarkCompanyName())

        if (room.state.is_secret) {
            mWatermark.visibility = if (room.state.enable_watermark) View.VISIBLE else View.GONE
            return
        }

        if (!ServiceFactory.getInstance().options.appConfig.watermark.watermark) {
            mWatermark.visibility = View.GONE
            return
        } else {
            if (ServiceFactory.getInstance().options.appConfig.watermark.watermarkChangeable) {
                mWatermark.visibility = View.GONE
                // the watermark is toggled by WaterMarkEvent until the activity is destroyed
                RxBus.asObservable()
                        .filter { it is WaterMarkEvent }
                        .cast(WaterMarkEvent::class.java).bindUntilEvent(this, com.trello.rxlifecycle2.android.ActivityEvent.DESTROY)
                        .subscribe { event ->
                            mWatermark.visibility = if (event.visible) View.VISIBLE else View.GONE
                            // Each toggle also posts a room notice with the user's name and
                            // whether the watermark was turned on or off, so the other members see
                            // the change.
                            messageListFragment?.messageSendService?.sendRoomNotice("${session.myUser?.displayname
                                    ?: userName}${if (event.visible) "开启了" else "关闭了"}${getString(R.string.fc_watermark_background)}")
                        }
            } else {
                mWatermark.visibility = View.VISIBLE
                return
            }
        }

        updateWatermark(room.state.topic)
    }

    /**
     * Asks the consult service to start an evaluation for this room's order and staff member. A
     * successful start is recorded as a statistics event. The order and staff ids are null when
     * the topic has no customer-service data.
     */
    @SuppressLint("CheckResult")
    private fun initiateEvaluate() {
        Log.d("RoomActivity", "initiateEvaluate :topic{${room.topic}}")
        com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(ConsultService::class.java).initiateEvaluate(this, room.roomTopicProperty.custService?.orderId, roomId, room.roomTopicProperty.custService?.staffId, null, null) { success ->
            Log.e("RoomActivity", "发起评价" + success)
            if (success) {
                StatisticsManager.onEvent("done", "msg_room_requireestimate",
                        "id" to roomId)
            }
        }
    }

    /**
     * Location client started by requestLocation; onDestroy destroys it and clears the field.
     */
    private var locationClient: AMapLocationClient? = null

    /**
     * Requests a location for sign-in, only in retail apps, only in dispatch rooms and only when
     * the location menu is enabled. The client is created only after the permissions are granted;
     * a denial does nothing.
     */
    private fun requestLocation() {
        if (!ServiceFactory.getInstance().options.appConfig.roomMenu.location) return
        if (ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
            if (room.roomTopicProperty.custService?.type == "dispatch") {
                val l = {
                    val amap = AMapLocationClient(this)
                    locationClient = amap
                    try {
                        val option = AMapLocationClientOption()
                        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
                        amap.setLocationOption(option)
                        amap.setLocationListener { }
                        amap.startLocation()
                    } catch (e: Exception) {
                        Log.e("RoomActivity", "locate()", e)
                    }
                    Unit
                }
                checkPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        l, denied = { })
            }
        }
    }

    /**
     * Lets the message list supply the shared views when returning from a screen opened with a
     * shared element transition.
     */
    private fun setupSharedElementCallback() {
        setExitSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(names: List<String>?, sharedElements: MutableMap<String, View>?) {
                super.onMapSharedElements(names, sharedElements)
                messageListFragment?.addSharedElement(names, sharedElements)
            }
        })
    }

    /**
     * Swaps in a fresh list fragment once. onScrolled2 calls it when the user reaches the end of a
     * non-live timeline that has paged forward to the end. It clears eventId and the intent extra
     * first, re-points the read marker helper and the media sender to the new fragment, and
     * replaces the old fragment under the same tag that setupMessageFragment looks up.
     */
    private fun replaceMessageFragment() {
        if (null != eventId) {
            eventId = null
            intent.removeExtra("eventId")

            // replace the messages fragment
            val oldMessageListFragment = messageListFragment
            messageListFragment = MessageListFragment.newInstance(mUserId,
                    roomId,
                    R.layout.fragment_message_list,
                    eventId)

            if (null != mAssistHelper) {
                mAssistHelper!!.setMessageListFragment(messageListFragment!!)
            }

            mRoomMediasSender.setMessageListFragment(messageListFragment)

            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.remove(oldMessageListFragment!!)
            fragmentTransaction.add(R.id.anchor_fragment_messages, messageListFragment!!, "TAG_MESSAGES_LIST_FRAGMENT")
            fragmentTransaction.commit()
        }
    }

    /**
     * Opens the wallet's personal red packet flow for the other member of this room; it needs a
     * current session.
     */
    private fun sendRedPacket() {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(WalletService::class.java).sendPersonalRedPacket(this, roomId, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, RoomSummaryUtils.getOppositeFriendUserId(room, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId))
    }

    /**
     * Log tag resolved once from the runtime class name.
     */
    private val lazyTag by lazy {
        javaClass.simpleName
    }

    /**
     * Sends a read receipt for lastEvent, the newest event seen at the bottom of the list.
     */
    private fun sendReadReceipt() {
        room.sendReadReceipt(lastEvent, null)
    }

    /**
     * Sends the editor text and clears the editor. The text is parsed with markwon, and the
     * message is tagged markdown only when the parsed tree contains markdown nodes.
     */
    private fun sendText() {
        val text = mEditText.text.toString()
        val root = markwon(this).parse(text)
        sendMessage(text, null,
                if (root.hasMarkdownNode()) "markdown" else null)
        mEditText.setText("")
    }

    /**
     * Sends the editor text as a convo UI message listing the stocks found in it: a hypertext
     * widget with the full text, a divider line, and one link item per stock. The stock codes and
     * names go to statistics only after a successful send. Send failures are ignored, and the
     * editor is cleared right away either way.
     */
    private fun sendStock() {
        val text = mEditText.text.toString()
        val stocks = StockManager.findStocks(text)
        val convoMessage = ConvoMessage().apply {
            msgtype = "fc.convo.ui"
            layout = ConvLinearLayout().apply {
                display = LayoutDisplay().apply {
                    type = "inplace"
                }
                type = "linear"
                title = "linear"
                params = LinearLayoutParams().apply {
                    border = 0
                    widgets = arrayListOf<BaseWidget>().apply {
                        add(Widget().apply {
                            title = text
                            type = "hypertext"
                            params = Widget.WidgetParams()
                        })
                        add(Widget().apply {
                            title = ""
                            type = "line"
                            params = Widget.WidgetParams().apply {
                                color = "#d9d9d9"
                            }
                        })
                        addAll(stocks.map {
                            Widget().apply {
                                // Each item title is a dollar sign, the code, a space and the
                                // name, e.g. code 600000 gives $600000 followed by the name. The
                                // link fills stockDetailUrl with code, market and user id, in that
                                // order.
                                title = "$${it.code} ${it.name}"
                                type = "item"
                                params = Widget.WidgetParams().apply {
                                    action = "href"
                                    href = String.format(StaticUrls.INSTANCE.stockDetailUrl,
                                            it.code,
                                            it.market,
                                            mUserId)
                                    color = "#d9d9d9"
                                }
                            }
                        })
                    }
                }
            }
            body = text
        }

        messageListFragment?.messageSendService?.send(convoMessage, object : ApiCallback<Void> {
            override fun onSuccess(info: Void?) {
                val stockInfo = stocks.map {
                    "${it.code} ${it.name}"
                }.joinToString(",")
                StatisticsManager.onEvent("done", "msg_room_stock",
                        "id" to roomId,
                        "content" to stockInfo)
            }

            override fun onNetworkError(e: Exception?) {
            }

            override fun onMatrixError(e: MatrixError?) {
            }

            override fun onUnexpectedError(e: Exception?) {
            }
        })
        mEditText.setText("")
    }

    /**
     * Sends the previewed link as a URL message built from the preview helper's fields. Input that
     * is blank after trimming only shows a toast.
     */
    private fun sendUrlMessage() {
        // Trims every character up to and including the space, the same set that String.trim()
        // removes.
        val text = mEditText.text.toString().trim { it <= ' ' }
        if (text.isEmpty()) {
            toast("不能发送空白消息")
            return
        }
        val desc = mUrlHelper.getBody()
        val url = mUrlHelper.getTitle()
        val description = mUrlHelper.getDescription()
        val host = mUrlHelper.getDomain()
        val requestUrl = mUrlHelper.getUrl()
        val imageUrl = mUrlHelper.getImage()
        messageListFragment!!.messageSendService.sendUrlMessage(desc, url, description, host, requestUrl, imageUrl, "")
        mEditText.setText("")
    }

    /**
     * Opens the order transfer screen with request code 10; onActivityResult closes this room when
     * that screen returns RESULT_OK.
     */
    private fun transferOrder() {
        ARouter.getInstance().build("/finocustomerservice/turnOrderActivity")
                .withString("roomId", roomId)
                .withString("retailId", getRoomTopicProperty(room).custService?.retailId)
                .withString("orderId", getRoomTopicProperty(room).custService?.orderId ?: "")
                .navigation(this@RoomActivity, 10)

        StatisticsManager.onEvent("click", "msg_room_transfer", "id" to (getRoomTopicProperty(room).custService?.orderId ?: ""))
    }

    /**
     * Opens the wallet transfer flow to the other member of this room; it needs a current session.
     */
    private fun transferRoom() {
        ARouter.getInstance().navigation(WalletService::class.java)
            .transfer(
                this,
                roomId,
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                RoomSummaryUtils.getOppositeFriendUserId(
                    room,
                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
            )
    }

    /**
     * Short label for a message type in forward descriptions. Text and alert messages get null,
     * which makes forwardEvents use the body instead, and unknown types get a generic label.
     */
    private fun getMessageTypeLabel(msgtype: String): String? {
        return when (msgtype) {
            "m.file" -> "[文件]"
            "m.image" -> "[图片]"
            "m.audio" -> "[语音]"
            "m.video" -> "[视频]"
            "m.location" -> "[位置]"
            "m.text", "m.alert" -> null
            "m.url" -> "[链接]"
            else -> "[其他]"
        }
    }

    /**
     * Saves a message to the netdisk favorites as a FileReq carrying its type, its JSON and its
     * forward ids. When isSenderDisableForward is false it only shows the protected-file toast and
     * saves nothing.
     */
    fun favoriteMessage(context: Context, message: Message, sourceId: String?, forwardRootEventId: String?, forwardEventId: String?, isSenderDisableForward: Boolean) {
        if (!isSenderDisableForward) {
            context.toast(SecurityWallReplace.replace("此文件是保密墙文件，已设置禁止收藏"))
            return
        }
        val file = FileReq(message.msgtype, message.toJson(), sourceId,
                forwardRootEventId, forwardEventId)
        NetdiskService.INSTANCE.favoriteNoTip(context, file)
    }

    /**
     * Creates the media sender for the current fragment and restores and resumes any pending
     * uploads. When the license allows voice messages it wires recording to the keyboard's voice
     * button; otherwise it hides the voice switch. It needs mKeyBoard and messageListFragment, so
     * onCreate runs it after initKeyBoard and setupMessageFragment.
     */
    private fun initMediasSender(savedInstanceState: Bundle?) {
        mRoomMediasSender = RoomMediasSender(this, messageListFragment,
                ServiceFactory.getInstance().sessionManager.mediaCache)
        mRoomMediasSender.restoreState(savedInstanceState)
        mRoomMediasSender.resumeSending()

        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isVoiceMessage()) {
            VoiceRecordController(this, mRoomMediasSender, mKeyBoard.buttonVoice).also {
                it.setupListeners()
            }
        } else {
            mKeyBoard.voiceSwitchButton.visibility = View.GONE
        }
    }

    /**
     * Builds one combined forward message from the events and hands it to the forward manager.
     * Each event is deep copied with its sender's display name. A description is added at the same
     * index, made of the sender name, a colon and either the type label or the body, e.g. a sender
     * name followed by [图片] for an image. An empty list returns at once.
     */
    fun forwardEvents(events: ArrayList<Event>) {
        if (events.isEmpty()) return
        val forwardEvents = arrayListOf<Event>()
        val descriptions = arrayListOf<String>()
        events.forEach { event ->
            val copy = event.deepCopy()
            copy.finSenderName = RemarkManager.globalDisplayName(copy.sender)
            forwardEvents.add(copy)
            // A missing msgtype is treated as m.text, so the body is used; a missing body gives an
            // empty text.
            val description = "${RemarkManager.globalDisplayName(event.sender)}: ${getMessageTypeLabel(event.contentAsJsonObject?.get("msgtype")?.asString ?: "m.text") ?: (event.contentAsJsonObject?.get("body")?.asString ?: "")}"
            descriptions.add(description)
        }
        val roomName = RoomUtils.getRoomDisplayName(this, session, room, 2)

        // The title part: a two-member direct room adds 和 and the current user's name, other
        // direct rooms add nothing, channels add 频道 and groups add 群. The body becomes room name,
        // this part and 的聊天记录.
        val chatPair = if (isDirectChat) {
            if (room.joinedMembers.size == 2) {
                "和${ServiceFactory.getInstance().sessionManager.currentSession!!.myUser.displayname}"
            } else ""
        } else if (room.state.isChannel) {
            "频道"
        } else {
            "群"
        }
        val combineForwardMessage = CombineForwardMessage()
        combineForwardMessage.body = "$roomName${chatPair}的聊天记录"
        combineForwardMessage.events = forwardEvents
        combineForwardMessage.descriptions = descriptions
        ARouter.getInstance().navigation(IForwardManager::class.java)
            .sendForward(this, ForwardCombine(combineForwardMessage.toJson(), roomId))
    }

    /**
     * Shows the bottom badge with the number of new rows below the last seen event. The tag new
     * marks it as this badge, so onLatestEventDisplayed hides it once the newest row is displayed.
     * The unread-count bar from showNewMessageBar has no tag and is left alone. Tapping the badge
     * hides it and calls scrollTop on the list.
     */
    private fun showNewMessageBadge(count: Int) {
        findViewById<LinearLayout>(R.id.new_message).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.new_message).tag = "new"
        (findViewById<LinearLayout>(R.id.new_message).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById<LinearLayout>(R.id.new_message).requestLayout()
        findViewById<ImageView>(R.id.new_message_icon).setImageResource(R.drawable.sdk_ic_chevrons_down)
        findViewById<TextView>(R.id.new_message_text).text = count.toString()

        findViewById<LinearLayout>(R.id.new_message).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<LinearLayout>(R.id.new_message).visibility = View.GONE
                messageListFragment?.scrollTop()
            }
        })
    }

    /**
     * Shows or hides the watermark from an isWaterMark flag in the room topic's JSON, e.g. a topic
     * of {isWaterMark: false} hides it. Empty topics and topics without the key change nothing,
     * and a topic that is not JSON is caught and printed.
     */
    private fun updateWatermark(watermarkConfig: String?) {
        if (TextUtils.isEmpty(watermarkConfig)) {
            return
        }
        try {
            val parser = JsonParser()
            val json = parser.parse(watermarkConfig).asJsonObject
            if (!json.has("isWaterMark")) {
                return
            }
            val result = json.get("isWaterMark").asBoolean
            mWatermark.visibility = if (result) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the audio route tip when isACall is true and hides it otherwise. The second flag only
     * chooses earpiece or speaker inside AudioTipShower, where only the earpiece case becomes
     * visible.
     */
    private fun runOrConfirm(isACall: Boolean, hasSdCardPermission: Boolean) {
        val doAudioTip = AudioTipHider(this)
        val showAudioTip = AudioTipShower(this, hasSdCardPermission, doAudioTip)
        if (isACall) {
            showAudioTip()
        } else {
            doAudioTip()
        }
    }





    // Locks the input when the current user was removed from this room by someone else
    private fun onRoomMemberEvent(event: Event) {
        // Events for other rooms or of other types are ignored, even though the room listener only
        // calls this for member events.
        if (event.roomId != room.roomId) {
            return
        }
        if (event.type != "m.room.member") {
            return
        }
        // Only a real transition counts: an event without previous content or without a previous
        // membership is ignored.
        val prevContent = event.prevContent ?: return
        val prevMembership = prevContent.membership ?: return

        val content = JsonUtils.toEventContent(event.contentAsJsonObject) ?: return
        val membership = content.membership
        // A leave sent by someone other than the member, from a joined state, is a removal; a
        // member who leaves on their own locks nothing.
        if (membership == RoomMember.MEMBERSHIP_LEAVE &&
                event.sender != event.stateKey && prevMembership == RoomMember.MEMBERSHIP_JOIN) {
            if (event.stateKey == ServiceFactory.getInstance().sessionManager.currentSession?.myUserId) {
                // The cover text replaces the input bar's state until the screen closes;
                // updateInputState leaves it alone because the user is no longer joined.
                tv_cover.visibility = View.VISIBLE
                tv_cover.text = "你已不在此会话"
                mKeyBoard.editText.isFocusable = false
                mKeyBoard.restoreVoiceMode()
                mKeyBoard.resetFuncLayout()
                mKeyBoard.editText.setText(null)
                mKeyBoard.editText.clearFocus()
                hideSoftInput()
            }
        }
    }

    /**
     * In staff apps with dispatch mode A, in dispatch rooms, the input bar is replaced by the
     * order button and a closed-order toast is shown.
     */
    private fun updateOrderButton() {
        if (ServiceFactory.getInstance().options.appType == AppType.STAFF.value
                && ServiceFactory.getInstance().options.swan.dispatchMode == "A"
                && getRoomTopicProperty(room).custService?.type == "dispatch") {
            setKeyboardVisible(false)
            btn_order.visibility = View.VISIBLE
            function.visibility = View.GONE
            Toast.makeText(this, R.string.order_is_closed, Toast.LENGTH_SHORT).show()
            hideSoftInput()
        }
    }

    /**
     * Locks or unlocks input for joined members. Muting applies to non-admins only, and muting
     * wins over the archived text when both are true. Members who are not joined are left as they
     * are, which keeps the removal cover from onRoomMemberEvent in place.
     */
    private fun updateInputState() {
        val myMember = room.getMember(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
        if (myMember?.membership != RoomMember.MEMBERSHIP_JOIN) {
            return
        }
        var banTalk = room.isBanTalk && !room.isAdmin()
        var isArchived = room.state.archive
        var shouldDisable = banTalk || isArchived
        val coverText = when {
            banTalk -> "禁言中"
            isArchived -> "该频道已归档"
            else -> ""
        }
        tv_cover.visibility = if (shouldDisable) View.VISIBLE else View.GONE
        tv_cover.text = coverText
        mKeyBoard.editText.isFocusable = !shouldDisable
        if (shouldDisable) {
            mKeyBoard.restoreVoiceMode()
            mKeyBoard.resetFuncLayout()
            mKeyBoard.editText.setText(null)
            mKeyBoard.editText.clearFocus()
            hideSoftInput()
        }
    }

    /**
     * True when the room's dispatch source matches its service type: a dispatch room served by the
     * dispatch bot, or a bot customer service served by the customer bot.
     */
    private fun isBotSession(): Boolean {
        val swanContent = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("from")
        val shouldDisable = (getRoomTopicProperty(room).custService?.type == "dispatch" && swanContent == "dispatch-bot") ||
                (getRoomTopicProperty(room).isBotCustomService() && swanContent == "customer-bot")
        return shouldDisable
    }

    /**
     * Closes the current dispatch order through the consult service on an IO thread, using the
     * order, retail and staff ids from the room topic. The REQUEST_EVALUATE menu entry calls it
     * for dispatch rooms before it starts the evaluation.
     */
    @SuppressLint("CheckResult")
    private fun closeOrder() {
        val service = ARouter.getInstance().navigation(ConsultService::class.java)
        // retailId and staffId are force-unwrapped, so missing values throw before any request is
        // made. The result is dropped, and an error is logged and shown to the user.
        asyncIO(service.closeOrder(getRoomTopicProperty(room).custService?.orderId,
                getRoomTopicProperty(room).custService?.retailId!!,
                roomId, getRoomTopicProperty(room).custService?.staffId!!))
                .subscribe({ }, {
                    Log.e("RoomActivity", "closeOrder", it)
                    toast("关单失败")
                })
    }

    /**
     * Maps the dispatchState swan content to DispatchState; any other value, including null, gives
     * NONE.
     */
    private fun getDispatchState(): DispatchState {
        when (ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("dispatchState")) {
            "ACCEPTED" ->
                return DispatchState.ACCEPTED
            "DISPATCHING" ->
                return DispatchState.DISPATCHING
            "SELECTED" ->
                return DispatchState.SELECTED
            "TIMEOUT" ->
                return DispatchState.TIMEOUT
            else -> {
                return DispatchState.NONE
            }
        }
    }

    /**
     * Sets up the horizontal assist strip that showAssistMessage fills. Any tap hides the strip.
     * An item with a non-blank href opens it in a web view and stops. Otherwise the item is sent
     * as a convo reply and, when it has an action, that action is handled as well.
     */
    private fun setupAssistView() {
        mAssistAdapter =
                AssistAdapter(this)
                        .setListener(object : AssistAdapter.AssistClickListener {

                            override fun onAssistClick(message: ConvoMessage, item: AssistItem) {
                                mAssistRecyclerView.visibility = View.GONE
                                val href = item.params?.href
                                if (href !== null && !href.isBlank()) {
                                    WebViewActivity.start(this@RoomActivity, href)
                                    return
                                }

                                // 显示到对话列表
                                messageListFragment!!.messageSendService
                                        .sendConvoReply(message,
                                                item.title,
                                                item.type ?: "", item.params?.action
                                        )

                                item.params?.action?.let {
                                    ConvActionHandler.handleAssistItem(this@RoomActivity, room, message, item,
                                            messageListFragment?.messageSendService!!)
                                }
                            }
                        })
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mAssistRecyclerView = findViewById(R.id.room_convo_assist) as RecyclerView
        mAssistRecyclerView.layoutManager = linearLayoutManager
        mAssistRecyclerView.adapter = mAssistAdapter
    }


    private var isReadOnly: Boolean? = null


    private var isFirstLoad = true


    /**
     * Reads room, roomId and mUserId, so those lateinit fields must already be set when this
     * runs.
     */
    @SuppressLint("InflateParams", "CheckResult")
    private fun initKeyBoard() {
        // Builds the input area: the emoticon adapter, the knowledge answer listener, the function
        // menu, the quick image suggestion, the send button, draft saving and the suggestion
        // helpers. The helpers share mPromptManager, which is created first for that reason. It
        // ends with updateInputState so mute or archive locks apply once the keyboard exists.
        mKeyBoard = findViewById(R.id.ek_bar)
        mEditText = mKeyBoard.editText
        // Both license features must be on. The flag is set on EmoticonsKeyBoard itself rather
        // than on this mKeyBoard instance.
        EmoticonsKeyBoard.setSearchEnabled(
            FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isKnowledgeBase &&
                    FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan)

        // Sets the emoticon adapter on the same keyboard view through the synthetic ek_bar
        // reference.
        val k = initEmotionKeyboard(mKeyBoard.editText)
        ek_bar.setAdapter(k)
        mPromptManager = MembersListController(this)
        // Knowledge base answers: sending posts a URL message labelled as knowledge base and
        // closes the panel, while forwarding opens the forward flow with the answer's title,
        // description and URL.
        mKeyBoard.addEmoticon(object : AnswerListener {
            override fun onAnswerSent(answer: Answer) {
                messageListFragment!!.messageSendService.sendUrlMessage(
                    answer.url, answer.title, answer.description, null,
                    answer.url, "",
                    getString(R.string.knowledge_base)
                )
                mKeyBoard.resetFuncLayout()
                Toast.makeText(this@RoomActivity, "已发送", Toast.LENGTH_SHORT).show()
            }

            override fun onAnswerForwarded(answer: Answer) {
                val forwardUrl = ForwardUrl(
                    answer.title,
                    answer.description,
                    answer.url ?: "",
                    "",
                    getString(R.string.knowledge_base),
                    originEvent = answer.url)
                ARouter.getInstance().navigation(IForwardManager::class.java).sendForward(this@RoomActivity, forwardUrl)
            }
        })
        mEditText.setOnClickListener {
            this@RoomActivity.showSoftInput(mEditText)
        }
        // Filled by RoomFuncMenu.createView; onFuncChange calls its first entry each time the
        // multimedia panel opens.
        val markerCallProcessor = mutableListOf<() -> Unit>()
        // Handles a tap in the function menu. Entries that start another screen for a result use
        // fixed request codes that onActivityResult must match: location 5, portfolio 11 and
        // product recommendation 12.
        fun onFuncSelected(type: FuncType) {
            // Runs the block only when the direct room allows sending messages
            fun requireFriends(funcBlock: () -> Unit) {
                if (isDirectChat && !room.isFriendsInDirectRoom()) {
                    Toast.makeText(
                        this,
                        R.string.fc_are_not_friends_can_not_send_message_tip,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    funcBlock()
                }
            }

            when (type) {
                // Appends a $ to the editor and opens the soft keyboard.
                FuncType.NUM -> {
                    val editableText = mKeyBoard.editText.editableText
                    editableText.append("$")
                    sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(mEditText)
                }
                FuncType.PHONE -> {
                    requireFriends {
                        // Looks up the other member's organisation profile on an IO thread and
                        // dials its mobile number, or shows a snackbar when there is none. The
                        // panel closes only when the lookup succeeds; errors show a toast.
                        val d = RetrofitUtil.retrofit().create(ApiService::class.java)
                        val userId = RoomUtils.getDirectChatUserId(room.state, mUserId)
                        d.getOrgProfile(userId).bindToLifecycle(this).subscribeOn(
                            Schedulers.io()
                        ).observeOn(AndroidSchedulers.mainThread()).subscribe({
                            val mobile = it.mobile
                            if (!mobile.isNullOrEmpty()) {
                                browse("tel:$mobile")
                            } else {
                                Snackbar.make(mKeyBoard, "没有电话号码", Snackbar.LENGTH_SHORT).show()
                            }
                            mKeyBoard.resetFuncLayout()
                        }, {
                            Log.e("RoomActivity", "initKeyBoard: get phone:", it)
                            Toast.makeText(this, "获取用户手机号码失败", Toast.LENGTH_SHORT).show()
                        })
                    }
                }
                FuncType.HOTLINE -> {
                    requireFriends {
                        // Same flow as PHONE, but dials the hotline from the profile.
                        val d = RetrofitUtil.retrofit().create(ApiService::class.java)
                        val userId = RoomUtils.getDirectChatUserId(room.state, mUserId)
                        d.getOrgProfile(userId).bindToLifecycle(this).subscribeOn(
                            Schedulers.io()
                        ).observeOn(AndroidSchedulers.mainThread()).subscribe({
                            val hotline = it.hotline
                            if (!hotline.isNullOrEmpty()) {
                                browse("tel:$hotline")
                            } else {
                                Snackbar.make(mKeyBoard, "没有电话号码", Snackbar.LENGTH_SHORT).show()
                            }
                            mKeyBoard.resetFuncLayout()
                        }, {
                            Log.e("RoomActivity", "initKeyBoard: get phone:", it)
                            Toast.makeText(this, "获取号码失败", Toast.LENGTH_SHORT).show()
                        })
                    }
                }
                FuncType.SMILE -> {
                    mKeyBoard.resetFuncLayout()
                }
                FuncType.STOCK -> {
                    FinoChatClient.getInstance().appletManager.startApp(this, "stock")
                    mKeyBoard.resetFuncLayout()
                }
                FuncType.LOCATION -> {
                    // Request code 5: onActivityResult sends the chosen place as a location
                    // message.
                    startActivityForResult(
                        AnkoInternals.createIntent(this, LocationActivity::class.java, arrayOf(LocationActivity.selectModeArgs())),
                        5
                    )
                }
                FuncType.PORTRAIT -> {
                    // The portrait card toggles only in direct rooms.
                    if (isDirectChat) {
                        togglePortraitView()
                    }
                }
                FuncType.BARCODE -> {
                    startScan()
                }
                FuncType.VOICE_CALL,
                FuncType.VIDEO_CALL -> requireFriends {
                    mCallHelper.startCall(type == FuncType.VIDEO_CALL)
                }
                FuncType.NET_DISK -> {
                    // Opens the private space picker for this room and records the click.
                    FragmentContainerActivity.start(
                        this,
                        "com.syvonix.finochat.netdisk.SelectFileSpaceFragment",
                        getString(R.string.security_disk),
                        Bundle().apply {
                            putString("type", SpaceType.Private.name)
                            putString("roomId", roomId)
                        })
                    StatisticsManager.onEvent("click", "msg_room_netdisk", "id" to roomId)
                }
                FuncType.SHARE_DISK -> {
                    // hasCustomer is true when any member's id contains @retail. The shared disk
                    // screen opens only after the permission lookup returns.
                    val hasRetail = room.members.any { it.userId.contains("@retail") }
                    val consultService = ARouter.getInstance().navigation(ConsultService::class.java)
                    val myUserId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""
                    consultService.sharedDiskPermission(myUserId) {
                        ARouter.getInstance().build("/finonetdisk/sharedDisk")
                            .withBoolean("sharedDiskPermission", it)
                            .withBoolean("hasCustomer", hasRetail)
                            .withString("roomId", roomId)
                            .navigation(this)
                    }
                }
                FuncType.TRANS_ORDER -> {
                    Log.d("RoomActivity", "trans order :topic{" + room.topic + "}")
                    val isClosed = getRoomTopicProperty(room).custService?.isClosed
                    // Closed orders cannot be transferred; a toast says so instead.
                    if (isClosed == true) {
                        Toast.makeText(this, getString(R.string.order_is_completed), Toast.LENGTH_SHORT).show()
                    } else {
                        transferOrder()
                    }
                }
                FuncType.REQUEST_EVALUATE -> {
                    Log.d("RoomActivity", "request initiateEvaluate :topic{" + room.topic + "}")
                    val isClosed = getRoomTopicProperty(room).custService?.isClosed
                    if (isClosed == true) {
                        Toast.makeText(this, getString(R.string.order_is_completed), Toast.LENGTH_SHORT).show()
                    } else {
                        StatisticsManager.onEvent("click", "msg_room_requireestimate", "id" to roomId)
                        // Asks for confirmation first. Finishing closes the order for dispatch
                        // rooms and then starts the evaluation; continuing does nothing.
                        alert(Appcompat, R.string.finish_service_title, init = {
                            messageResource = R.string.end_service_message
                            negativeButton(R.string.finish_service) {
                                val routeType = getRoomTopicProperty(room).custService?.type
                                if (routeType == "dispatch") {
                                    closeOrder()
                                }
                                initiateEvaluate()
                            }
                            positiveButton(R.string.continue_service) {}
                        }).show()
                    }
                }
                FuncType.LEAVE_MSG -> {
                    ARouter.getInstance().build("/finocustomerservice/leaveMessageActivity")
                        .withString("roomId", roomId)
                        .withString("customId", ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                        .navigation()
                }
                FuncType.PORTFOLIO -> {
                    val baseUrl = FinoChatClient.getInstance().options.apiURL
                    // Builds the portfolio page from the API base, dropping a trailing slash
                    // first, e.g. a base of host/ becomes host before
                    // /h5/investor/portfolio.html?roomId= and the room id are appended. Request
                    // code 11 sends the chosen portfolio items.
                    val url = (if (baseUrl.endsWith("/")) baseUrl.substringBeforeLast("/") else baseUrl) +
                            "/h5/investor/portfolio.html?roomId=" + roomId + "#/"
                    WebViewActivity.startForResult(this, url, 11)
                }
                FuncType.CARDS -> {
                    CardsDialog(this).show()
                }
                FuncType.PRODUCTS_RECOMMEND -> {
                    // login is true only when the room tag reads as 2, and the customer id is the
                    // room's retail id. Request code 12 sends the chosen products.
                    val requireLogin = "2" == getRoomTag()
                    val appConfig = ServiceFactory.getInstance().options
                    val url = appConfig.apiURLTrimmed + "/webapps/pages/products?login=%b&customerId=%s".format(
                        requireLogin,
                        getRoomTopicProperty(room).custService?.retailId
                    )
                    WebViewActivity.startForResult(this, url, 12)
                }
                FuncType.APPLET -> {
                    ARouter.getInstance().build("/finoapplet/appletsActivity").navigation(this)
                }
                FuncType.KNOWLEDGE -> {
                    mKeyBoard.showFuncLayoutWithKey(EmoticonsKeyBoard.searchFuncKey)
                }
                // The quick-reply panel that setupQuickReply registered under this key.
                FuncType.QUICK_REPLY -> mKeyBoard.showFuncLayoutWithKey(EmoticonsKeyBoard.otherFuncKey)
                FuncType.INVITE -> InvitePopup(this).show()
                FuncType.FEED_RECOMMEND -> {
                    // Opens the recommendation applet page with the other member's id and the
                    // current user's id, URL-encoded as one query string.
                    startApplet(
                        this,
                        "adviser_zone",
                        "/pages/tweet/tweet-recommend",
                        URLEncoder.encode(
                            "visitorId=${room.anotherMember?.userId}&fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}"
                        )
                    )
                }
                FuncType.ONLINE_ADD_STAFF -> {
                    ARouter.getInstance().navigation(ConsultService::class.java)
                        .sendOnlineAddStaff(this, null, roomId)
                }
                FuncType.TODO -> {
                    ARouter.getInstance().build("/finowork/todoListActivity").navigation(this)
                }
                FuncType.TASK -> {
                    // Passes every joined member except the current user as a JSON string holding
                    // fcid, name and avatar URL.
                    ARouter.getInstance().build("/finowork/taskCreateActivity")
                        .withStringArrayList(
                            "receivers",
                            ArrayList(room.joinedMembers.filter { !it.userId.isMe() }.map {
                                mapOf(
                                    "fcid" to it.userId,
                                    "name" to it.getName(session),
                                    "avatar" to ImageLoaders.userAvatarLoader().getUrl(it.userId)
                                ).toJson()
                            })
                        )
                        .navigation(this)
                }
                // RECORD does nothing here.
                FuncType.RECORD -> Unit
                FuncType.VIRTUAL_PHONE -> {
                    val consultService = ARouter.getInstance().navigation(ConsultService::class.java)
                    val my = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""
                    val customer = getRoomTopicProperty(room).custService?.retailId ?: ""
                    // A null dial result means the system dialer takes over and a hint toast is
                    // shown; any other value is shown as the dialog message.
                    consultService.dial(my, customer) {
                        if (it == null) {
                            Toast.makeText(this, this.getString(R.string.fc_system_dialing_hint), Toast.LENGTH_SHORT).show()
                        } else {
                            alert { message = it }.show()
                        }
                    }
                }
                FuncType.FUND -> {
                    // Appends * to the editor and opens the soft keyboard, the fund counterpart of
                    // NUM.
                    val editableText = mKeyBoard.editText.editableText
                    editableText.append("*")
                    sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(mEditText)
                }
                FuncType.ACCOUNT_INVITATION,
                FuncType.REVIEW_INVITATION -> {
                    // Both invitations go through one call; the type string is chosen from the
                    // tapped entry.
                    ARouter.getInstance().navigation(ConsultService::class.java).sendAccountInvitation(
                        this,
                        if (type == FuncType.ACCOUNT_INVITATION) "INVITE_OPEN_ACCOUNT" else "INVITE_EVALUATE",
                        null,
                        roomId
                    )
                }
                else -> {
                    // Any other entry is a media pick handled by the attachment launcher, after
                    // which the panel closes.
                    mRoomMediaChooser.onFuncTypeSelected(type)
                    mKeyBoard.resetFuncLayout()
                }
            }
        }

        mKeyBoard.showMultimediaView(RoomFuncMenu.createView(this, room, markerCallProcessor, ::onFuncSelected))

        mKeyBoard.onFuncChangeListener = object : FuncLayout.OnFuncChangeListener {
            override fun onFuncChange(i: Int) {
                // Opening the multimedia panel suggests the newest photo taken in the last 60,000
                // ms, at most one. The query runs on an IO thread and falls back to MEDIA_ITEM_OBJ
                // when there is none. Images already in recentNoticedImages are skipped, so each
                // photo is offered only once.
                if (i == EmoticonsKeyBoard.multimediaFuncKey) {
                    markerCallProcessor[0]()
                    Observable.fromCallable {
                        contentResolver.recentTakenImages(60_000L, 1).firstOrNull() ?: MEDIA_ITEM_OBJ
                    }
                        .filter { it.data !in recentNoticedImages }
                        .bindToLifecycle(this@RoomActivity).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({ item ->
                            recentNoticedImages.add(item.data)
                            val layout = layoutInflater.inflate(R.layout.layout_quick_send_image, null)
                            val image = layout.find<ImageView>(R.id.image)
                            Glide.with(this@RoomActivity).load(File(item.data)).into(image)
                            // An 80 by 120 dp focusable popup; setting a background drawable lets
                            // a touch outside dismiss it.
                            val popupWindow = PopupWindow(layout, dip(80), dip(120), true)
                            popupWindow.setBackgroundDrawable(ColorDrawable())
                            layout.setOnClickListener {
                                // Tapping the popup opens the picker preview with request code 7,
                                // whose result is sent as media.
                                MatisseExtKt.matissePreview(this@RoomActivity, item.id, item.mimeType, item.size, 7)
                                popupWindow.dismiss()
                            }
                            val btn = mKeyBoard.btnMultimedia
                            // Places the popup above the button with right edges aligned: x is the
                            // button width minus the popup width, and y is minus the sum of button
                            // height, popup height and 10 dp.
                            popupWindow.showAsDropDown(btn, -popupWindow.width + btn.width, -btn.height - popupWindow.height - dip(10))
                            // The popup closes itself after 20,000 ms if it is not used.
                            mKeyBoard.postDelayed({ popupWindow.dismiss() }, 20_000L)
                        }, {})
                }
            }
        }

        // Send priority: a selected command first, then a visible link preview when URL messages
        // are licensed, then a length check of 6000 characters, then stock text when the stock
        // plugin is licensed, and finally plain text. Text of 6001 characters only shows a toast
        // and stays in the editor.
        mKeyBoard.buttonSend.setOnClickListener {
            if (mEventHandler?.tryDispatchSelectedCommand() == true) return@setOnClickListener
            if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isURLMessage && mUrlHelper.isPreviewVisible) {
                sendUrlMessage()
            } else if (mEditText.text.toString().length > 6000) {
                Toast.makeText(this, "您输入的文字已超过最大长度", Toast.LENGTH_SHORT).show()
            } else if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isKeyboardStockPlugin && StockManager.find(mEditText.text.toString())) {
                sendStock()
            } else {
                sendText()
            }
        }

        // Saves each edit as the room draft and signals typing while text is present. Changes made
        // by onResume's draft restore, and edits that equal the stored draft, are skipped.
        com.jakewharton.rxbinding2.widget.RxTextView.afterTextChangeEvents(mEditText).skipInitialValue().filter {
            !isHistoryLoaded
        }.filter {
            mLatestChatMessageCache.getLatestText(this, roomId) != mEditText.text.toString()
        }.subscribe {
            val trim = mEditText.text.toString()
            mLatestChatMessageCache.updateLatestMessage(this, roomId, trim)
            mRoomTypingHelper.sendTyping(trim.isNotEmpty())
        }

        // Retail smart rooms and unstaffed retail dispatch rooms get knowledge suggestions, hidden
        // whenever the soft keyboard closes; otherwise the stock suggester is used when licensed.
        if (AppType.RETAIL.value == ServiceFactory.getInstance().options.appType &&
            (getRoomTopicProperty(room).swanBotType == "smart"
                    || (getRoomTopicProperty(room).custService?.type == "dispatch"
                    && getRoomTopicProperty(room).custService?.staffId.isNullOrEmpty()))) {
            val knowledgeHelper = KnowledgeHelper(this, mPromptManager, mEditText)
            mEditText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val r = Rect()
                    window.decorView.getWindowVisibleDisplayFrame(r)
                    //键盘的高度=整个布局的高度 - 可见的高度（可见高度随键盘的隐藏而增加）
                    val h = window.decorView.rootView.height - r.bottom
                    // A height of 0 means the soft mKeyBoard is hidden, e.g. root height 1920 with
                    // bottom 1920. Only this case is acted on.
                    if (h == 0) {
                        knowledgeHelper.hideKnowledge()
                        return
                    }
                }
            })
        } else if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isKeyboardStockPlugin) {
            StockSuggestion(mPromptManager, this, mEditText)
        }

        if (ServiceFactory.getInstance().options.appConfig.roomMenu.fund) {
            // Fund suggestions are added on top of either helper when the fund menu is enabled.
            FundSuggester(mPromptManager, this, mEditText, room)
        }

        // Must exist before the send button can be pressed and before onResume suspends it during
        // the draft restore.
        mUrlHelper = UrlPreviewHelper(this@RoomActivity, mEditText)

        mRemindHelper = MentionHelper(this@RoomActivity, mPromptManager, room, mUserId, mEditText, mKeyBoard.input_hint)
        // mChannelHelper is read only when a key arrives, which happens after it is assigned below.
        // When mRemindHelper consumes the key, mChannelHelper is not asked.
        mEditText.setOnKeyListener { v, keyCode, event ->
            mRemindHelper.onKey(v, keyCode, event) || mChannelHelper.onKey(v, keyCode, event)
        }
        mChannelHelper = ChannelMentionHelper(this@RoomActivity, mPromptManager, mEditText)

        // An empty container under the input key; showConvoPanel finds it by this id and fills it.
        mKeyBoard.showFuncView(EmoticonsKeyBoard.inputFuncKey, FrameLayout(this).apply {
            id = R.id.func_view_keyboard
        })

        // try to find bot from dm room
        if (room.state.is_direct && room.anotherMember?.userId.let { isBot(it) }) {
            // Direct bot rooms load the bot's commands. The suggester is created only when the
            // response names a bot, and failures are logged.
            createBotService().fetchCommand(room.anotherMember?.userId ?: "")
                .asyncIO().subscribe({ rsp ->
                    if (rsp.botId != null) {
                        chatHelper = CommandSuggester(
                            this,
                            mPromptManager,
                            mEditText,
                            mKeyBoard.findViewById<ImageView>(R.id.btn_command),
                            rsp.botId,
                            rsp.commands ?: emptyList()
                        )
                    }
                }, { Log.e(lazyTag, "get command ", it) })
        } else {
            // Rooms that send an enter-room message hand the other member's id to the command
            // helper; otherwise it gets null.
            val ph = if (getRoomTopicProperty(room).isSendEnterRoom == true) {
                room.anotherMember?.userId
            } else null

            mEventHandler = GlobalCommandHelper(this@RoomActivity, mPromptManager, mEditText, mKeyBoard.input_hint, roomId, ph)
        }
        // A non-empty navigation bot id loads a navigation menu into the keyboard; failures are
        // ignored.
        getRoomTopicProperty(room).navigationMenus?.botId?.run { if (isNotEmpty()) this else null }?.let { id ->
            createBotService().fetchNavigation(id).asyncIO().subscribe({ rsp ->
                mKeyBoard.showNavigation(rsp)
            }, {})
        }
        // The room topic can hide the input bar entirely.
        if (getRoomTopicProperty(room).hiddenInputBox == true) {
            setKeyboardVisible(false)
        }
        updateInputState()
    }

    /**
     * Reuses the fragment that the system restored under its tag after recreation and only
     * refreshes its arguments; otherwise it creates and adds a new one. The watermark is inserted
     * at index 1 of the container, so setupWatermark must already have run.
     */
    private fun setupMessageFragment() {
        messageListFragment = supportFragmentManager.findFragmentByTag("TAG_MESSAGES_LIST_FRAGMENT") as? MessageListFragment
        findViewById<RelativeLayout>(R.id.msg_container).addView(mWatermark, 1)
        if (messageListFragment == null) {
            messageListFragment = MessageListFragment.newInstance(mUserId, roomId, R.layout.fragment_message_list, eventId)
            supportFragmentManager.beginTransaction().add(R.id.anchor_fragment_messages, messageListFragment!!, "TAG_MESSAGES_LIST_FRAGMENT").commit()
        } else {
            messageListFragment!!.arguments = MessageListFragment.createArguments(mUserId, roomId, R.layout.fragment_message_list, eventId)
        }
    }

    /**
     * Shows the card arrow pointing as collapsed and makes toolbar taps toggle the card.
     * setOnClickListener replaces the listener that initViews installed through RxView, since a
     * view holds one click listener. The rotation here is chosen from the visibility before it
     * flips.
     */
    private fun setupNavArrow() {
        findViewById<ImageView>(R.id.ivPortraitNavArrow).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivPortraitNavArrow).rotation = 180f
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            findViewById<ImageView>(R.id.ivPortraitNavArrow).animate()
                    .rotation(if (findViewById<FrameLayout>(R.id.topInfoCard).visibility == View.VISIBLE) 0f else 180f)
                    .start()
            findViewById<FrameLayout>(R.id.topInfoCard).visibility = if (findViewById<FrameLayout>(R.id.topInfoCard).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * Shows the question category picker for retail dispatch rooms that have no staff member yet,
     * neither in the topic nor from the card. Nothing is shown while a dispatch is already
     * running.
     */
    private fun showQuestionCategories() {
        if (getDispatchState() == DispatchState.DISPATCHING) {
            return
        }
        // Runs after a category is chosen: it shows the input bar, hides the category area and
        // opens the soft keyboard.
        val hideBottomLayout = {
            setKeyboardVisible(true)
            findViewById<FrameLayout>(R.id.bottom_layout).visibility = View.GONE
            sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(mEditText)
        }

        // Retail dispatch rooms without an assigned staff ask for a question category first
        val options = ServiceFactory.getInstance().options
        if (options.appType == AppType.RETAIL.value && room.getRoomTopicProperty()?.custService?.type == "dispatch" && room.getRoomTopicProperty()?.custService?.staffId.isNullOrEmpty() && currentStaffId().isNullOrEmpty()) {
            var consultView: View? = null
            // Records the choice as a SELECTED notice row, stores the dispatch state and question
            // type, and switches the hint to asking the question.
            val onSelected = { it: String ->
                val event = Event(Message().apply {
                    msgtype = "m.notice"
                    body = "你已选择: $it"
                }, session.myUserId, roomId).apply { eventId = DispatchState.SELECTED.name }
                messageListFragment?.messageAdapter?.selectRow(MessageRow(event, room.state))
                ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.setSwanContent("dispatchState", DispatchState.SELECTED.name)
                ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.setSwanContent("questionType", it)
                mEditText.hint = getString(R.string.input_consult_question)
                hideBottomLayout()
            }

            // Zero means no action. Any other value puts the category view back in the bottom
            // layout and hides the input bar and the mKeyBoard.
            val onDismissed = { op: Int ->
                if (op != 0) {
                    findViewById<FrameLayout>(R.id.bottom_layout).run {
                        consultView?.let {
                            addView(it)
                            animation = AnimationUtils.loadAnimation(this@RoomActivity, R.anim.up_in)
                            setKeyboardVisible(false)
                            hideSoftInput()
                        }
                    }
                }
            }
            // The returned view is kept so onDismissed can put it back into the bottom layout.
            consultView = ARouter.getInstance().navigation(ConsultService::class.java).queryQuestionCategories(this, onSelected, onDismissed)
        }
    }

    /**
     * Puts the quick reply list into the keyboard's other panel when quick reply is enabled.
     * Picking a reply sends it, closes the panel and records it. An empty pick opens the editor to
     * add a reply of at most 30 characters, with request code 0xf. Orders that open the room show
     * this panel at once.
     */
    private fun setupQuickReply() {
        val config = ServiceFactory.getInstance().options.appConfig
        if (!config.roomMenu.quickReply) return
        val view = ARouter.getInstance().navigation(ConsultService::class.java).queryReplyList(this) { it ->
            if (it.isEmpty()) {
                ARouter.getInstance().build("/finocustomerservice/editorActivity").run {
                    withString("title", "添加快捷回复")
                    withString("hint", "请输入快捷回复内容")
                    withInt("EXTRA_MAX_LENGTH", 30)
                    withBoolean("EXTRA_BACK_CONFIRM", false)
                    navigation(this@RoomActivity, 0xf)
                }
            } else {
                messageListFragment?.messageSendService?.sendTextMessage(it)
                mKeyBoard.resetFuncLayout()
                StatisticsManager.onEvent("done", "msg_room_quickreplay", "id" to roomId, "content" to it)
            }
        }
        mKeyBoard.showFuncView(EmoticonsKeyBoard.otherFuncKey, view)
        if (intent.getBooleanExtra("isFromOrder", false)) {
            mKeyBoard.showFuncLayoutWithKey(EmoticonsKeyBoard.otherFuncKey)
        }
    }




    /**
     * Serves EditTextProvider with the keyboard's editor.
     */
    override fun getEditText2(): EditText = mEditText

    /**
     * Creates the read marker helper for a live timeline with a stored summary. For more than 10
     * unread notifications it shows a bar with the count, e.g. 12 gives 12条新消息. Tapping the bar
     * inserts a 以下为新消息 divider after the last read event when that event is loaded. Otherwise it
     * rebuilds the list around that event and leaves the divider in pendingRow for
     * onInitialMessagesLoaded.
     */
    private fun showNewMessageBar() {
        if (room.liveTimeLine != null && room.liveTimeLine.isLiveTimeline) {
            val summary = session.dataHandler.store.getSummary(roomId)
            if (summary != null) {
                mAssistHelper = ReadMarkerManager(this, messageListFragment!!, room, null)
            }
        }

        val summary = session.dataHandler.store.getSummary(roomId)
        val eventId = summary?.readReceiptEventId
        if (summary != null && summary.notificationCount > 10) {
            findViewById<LinearLayout>(R.id.new_message).visibility = View.VISIBLE
            findViewById<TextView>(R.id.new_message_text).text = summary.notificationCount.toString() + "条新消息"
            findViewById<LinearLayout>(R.id.new_message).setOnClickListener {
                findViewById<LinearLayout>(R.id.new_message).visibility = View.GONE
                val position = messageListFragment?.messageAdapter?.rows?. indexOfFirst { message ->
                    message.event.eventId == eventId
                }
                val dividerMessage = Message()
                dividerMessage.msgtype = "m.divider"
                dividerMessage.body = "以下为新消息"
                val dividerEvent = Event(dividerMessage, mUserId, roomId)
                val dividerRow = MessageRow(dividerEvent, room.state)
                if (position != null && position != -1) {
                    // The divider goes one row after the receipt row, so it sits right above the
                    // first unread message.
                    messageListFragment?.messageAdapter?.insertRow(position + 1, dividerRow)
                    messageListFragment?.scrollToRow(dividerRow, false)
                } else {
                    // The read receipt is not loaded yet: rebuild the message list around it
                    this.eventId = eventId
                    pendingRow = dividerRow
                    val oldDividerFragment = messageListFragment
                    // The rebuilt fragment opens at the receipt event; the read marker helper and
                    // the media sender are re-pointed to it before the swap.
                    messageListFragment = MessageListFragment.newInstance(mUserId, roomId, R.layout.fragment_message_list, this.eventId)
                    mAssistHelper?.let { it.setMessageListFragment(messageListFragment!!) }
                    mRoomMediasSender.setMessageListFragment(messageListFragment)
                    supportFragmentManager.beginTransaction().apply {
                        remove(oldDividerFragment!!)
                        add(R.id.anchor_fragment_messages, messageListFragment!!, "TAG_MESSAGES_LIST_FRAGMENT")
                    }.commit()
                }

            }

        }
    }

    override fun onScrollStateChanged2(state: Int) {

    }

    /**
     * When the last row is visible, that row becomes lastEvent and a receipt is sent. A list
     * opened away from the live timeline is swapped once it has paged forward to the end.
     * isAtBottom is true when first plus visible exceeds total minus 3, e.g. 95 plus 5 with 100
     * rows gives 100 > 97, while 90 plus 5 gives 95, which is not.
     */
    override fun onScrolled2(firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        val lastVisiblePosition = messageListFragment!!.getEventAt(firstVisibleItem + visibleItemCount - 1)
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            lastEvent = lastVisiblePosition
            sendReadReceipt()
            if (messageListFragment?.getEventTimeLine()?.isLiveTimeline == false && messageListFragment!!.getEventTimeLine().hasReachedHomeServerForwardsPaginationEnd()) {
                replaceMessageFragment()
            }
        }
        isAtBottom = firstVisibleItem + visibleItemCount > totalItemCount - 3
    }

    override fun setLoadingState(position: Int, loading: Boolean) {
        // position is 0 for backward and 1 for forward paging, matching the order of progressBars.
        progressBars[position].visibility = if (loading)View.VISIBLE else View.GONE
    }

    override fun onMessageListTouched(event: MotionEvent) {
        // Touching the list closes the function panel and the suggestion list.
        mKeyBoard.resetFuncLayout()
        mPromptManager.hide()
    }

    /**
     * Shows the assist strip for a convo message and marks the room read.
     */
    fun showAssistMessage(message: ConvoMessage) {
        mAssistRecyclerView.visibility = View.VISIBLE
        mAssistAdapter.bindMessage(message)
        room.sendReadReceipt()
    }

    /**
     * Renders a convo message into the keyboard's input panel. Its unconstrained height is capped
     * at 245 dp, and a taller view is wrapped in a ScrollView, e.g. 400 dp of content shows as 245
     * dp. The keyboard button then toggles between the soft keyboard and this panel. Only when
     * sendReceipt is true is the panel opened at that height and a receipt sent.
     */
    fun showConvoPanel(message: ConvoMessage, sendReceipt: Boolean) {
        val funcView = mKeyBoard.findViewById<FrameLayout>(R.id.func_view_keyboard)
        val messageListener = messageListFragment?.messageAdapter?.messageListener
        val messageView =
            ConvoViewFactory(this, message, false, messageListener).createMessageView()
        var widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        messageView.measure(widthSpec, heightSpec)
        val height = min(messageView.measuredHeight, dip(245))
        val finalView = if (messageView.measuredHeight > height) {
                var view = ScrollView(this)
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                view.addView(messageView)
                view
            } else {
                messageView
            }

        // The container holds one convo view at a time, so an earlier one is removed first.
        if (funcView.childCount > 0) funcView.removeAllViews()
        funcView.addView(finalView)
        mKeyBoard.findViewById<ImageView>(R.id.btn_keyboard).visibility = View.VISIBLE
        mKeyBoard.findViewById<ImageView>(R.id.btn_keyboard)
            .setOnClickListener {
                if (mKeyBoard.funcLayout.currentFuncKey == EmoticonsKeyBoard.inputFuncKey
                    && !mKeyBoard.isSoftKeyboardPopped
                ) {
                    sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(mEditText)
                    mKeyBoard.onSoftKeyboardHeightChanged(sj.keyboard.utils.EmoticonsKeyboardUtils.getDefKeyboardHeight(this))
                } else {
                    mKeyBoard.showFuncLayout(EmoticonsKeyBoard.inputFuncKey, height)
                }
            }
        if (sendReceipt) {
            mKeyBoard.onSoftKeyboardHeightChanged(height)
            mKeyBoard.switchFunc(EmoticonsKeyBoard.inputFuncKey)
        }
        if (sendReceipt) room.sendReadReceipt()
    }

    /**
     * Sends text with mentions; null or empty input sends nothing. With Swan, the sensitive word
     * switch and a hit in the text, dispatch rooms keep the original in sensitiveOriginalText and
     * mask hits with ****: staff apps always, retail apps only for account levels below 2. For
     * example, level 1 is masked, while level 2 or no level is not. Retail apps also send a
     * dispatch notice. Mentions are parsed from the final body, and the extra map is sent only
     * when it has a key.
     */
    fun sendMessage(input: String?, str: String? = null, strType: String? = null, fcid: String? = null) {
        val bodyText = input ?: return
        if (bodyText.isEmpty()) {
            return
        }
        var safeBody = bodyText
        val extraContent = HashMap<String, String>()
        fcid?.let {
            extraContent["fcid"] = it
        }
        val license = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        if (license.getFeature().isSwan && CustServiceNoticeSender.instance.isSensitiveWordsEnabled() && SensitiveWordUtils.hasSensitiveWord(safeBody)) {
            val customerState = getRoomTopicProperty(room).custService
            if (customerState?.type == "dispatch") {
                extraContent["sensitiveOriginalText"] = safeBody
                if (ServiceFactory.getInstance().options.appType != AppType.STAFF.value) {
                    if (ServiceFactory.getInstance().options.appType == AppType.RETAIL.value
                        && RetailAccountHelper.getAccountLevel() != null
                        && RetailAccountHelper.getAccountLevel()!! < 2
                    ) {
                        safeBody = SensitiveWordUtils.replaceSensitiveWord(safeBody, "****")
                    }
                } else {
                    safeBody = SensitiveWordUtils.replaceSensitiveWord(safeBody, "****")
                }
            }
            if(ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
                CustServiceNoticeSender.instance.sendDispatchNotice(room)
            }
        }
        val mentions = ArrayList(mRemindHelper.parseMentionSignals(safeBody))
        val channelMentions = mChannelHelper.findChannelMentions(safeBody)
        mentions.addAll(channelMentions)
        // Mentions are cleared after parsing, so the next message starts without them.
        mRemindHelper.clearMentions()
        messageListFragment?.messageSendService?.sendTextMessage(
            safeBody,
            str,
            strType,
            mentions,
            if (extraContent.keys.isNotEmpty()) extraContent else null
        )
    }

    private var conferenceCallView: VectorOngoingConferenceCallView? = null

    /**
     * Follows the current fragment, so it changes when the list is swapped and is null before
     * setupMessageFragment.
     */
    val messageSendService: MessageSendService?
        get() = messageListFragment?.messageSendService

    fun messageListFragment(): MessageListFragment? = messageListFragment

    /**
     * Acts only when isSender is true. For a message the current user sent, or when the list is at
     * the bottom with unread set, the read marker helper jumps to the bottom. When the list is not
     * at the bottom, the badge shows how many rows follow lastEvent, e.g. 50 rows with lastEvent
     * at index 45 gives 4.
     */
    fun onRowSelected(row: MessageRow, isSender: Boolean) {
        if (isSender) {
            mAssistRecyclerView.visibility = View.GONE
            if (row.event.sender == mUserId || (isAtBottom && hasUnread)) {
                mAssistHelper?.handleJumpToBottom()
            }
            if (!isAtBottom) {
                val adapter = messageListFragment?.messageAdapter
                val itemCount = adapter?.rows?.size ?: 0
                val index = adapter?.rows?.indexOfFirst { it.event.eventId == lastEvent?.eventId } ?: -1
                val lastItemPosition = if (index != -1) {
                    index
                } else {
                    itemCount
                }
                showNewMessageBadge(itemCount - lastItemPosition - 1)
            }
        }
    }

    override fun onEventAdded(event: Event) {
    }

    /**
     * calculate earpiece toolbar drawable
     */
    fun updateToolbarDrawable(useEarpiece: Boolean, forceRunOrConfirm:Boolean) {
        // Sets the earpiece icon without a tint. When forceRunOrConfirm is true it also shows the
        // audio tip for the chosen route.
        findViewById<Toolbar>(R.id.toolbar)?.setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            if (useEarpiece) ContextCompat.getDrawable(this, R.drawable.sdk_voice_ic_mark_earpiece) else null,
            null
        )
        if (forceRunOrConfirm) {
            runOrConfirm(true, useEarpiece)
        }
    }

    /**
     * For retail apps with Swan, records each message the current user sends as a question under
     * the stored order id. Rooms with a staff member are recorded only when the room is a bot
     * customer service.
     */
    override fun onEventSent2(event: Event) {
        if (!FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan) return
        // 仅零售类型应用才继续
        if (ServiceFactory.getInstance().options.appType != AppType.RETAIL.value) return
        // 发送消息为当前用户才发送给后台
        if (event.userId != ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId) {
            return
        }
        if (event.type != Event.EVENT_TYPE_MESSAGE) return

        val orderId = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("orderId") ?: ""

        // 客户端以是否存在 staffId 标记客户，当存在staffId时只记录是智能客服的工单
        val staffId = room.getRoomTopicProperty().custService?.staffId ?: ""
        if (staffId.isNotEmpty() && !room.getRoomTopicProperty().isBotCustomService) {
            return
        }

        ARouter.getInstance().navigation(ConsultService::class.java)
            .addQuestion(orderId, event.content.toJson(), EventSentLogger(event))
    }

    /**
     * Acts on the first call and on each change. Becoming latest takes the last row as lastEvent,
     * or null for an empty list, sends a receipt, and hides the new-row badge tagged new.
     */
    override fun onLatestEventDisplayed(isLatest: Boolean) {
        if (dispatchFlag == null || dispatchFlag != isLatest) {
            if (isLatest) {
                val adapter = messageListFragment?.messageAdapter
                val itemCount = adapter?.itemCount ?: 0
                if (itemCount > 0) {
                    lastEvent = messageListFragment?.getEventAt(itemCount - 1)
                }else{
                    lastEvent = null
                }
                room.sendReadReceipt()
                if(findViewById<LinearLayout>(R.id.new_message).tag == "new"){
                    findViewById<LinearLayout>(R.id.new_message).visibility = View.GONE
                }
            }
            dispatchFlag = isLatest
        }
    }

    override fun onKeyboardShown() {
        // Opening the keyboard counts as reading, so a receipt for lastEvent is sent.
        sendReadReceipt()
    }

    /**
     * 显示小喇叭提示消息
     */
    fun showNotice(msg: ConvoMessage) {
        // Shows the notice only when it has no expiration or the expiration is still in the
        // future. The duration is capped at 3, and the types warning and error pick tinted
        // backgrounds, with a light default otherwise. message and duration must be present.
        val noticeLayout: ConvSimpleLayout = msg.layout as ConvSimpleLayout
        // 判断当前距离提示是否超过了过期时间（如果存在过期时间）
        noticeLayout.params?.expiration?.takeIf {
            it <= System.currentTimeMillis()
        } ?: run {
            findViewById<ConvNotice>(R.id.convNotice)
                .show(
                    noticeLayout.params?.message!!,
                    Math.min(
                        noticeLayout.params?.duration!!,
                        3
                    ),
                    Color.parseColor(
                        when (noticeLayout.params?.type) {
                            "warning" -> "#FFEBC4"
                            "error" -> "#FFDFE0"

                            // 其它
                            else -> "#FAFAFA"
                        }
                    )
                )
        }
        room.sendReadReceipt()
    }

    /**
     * 刷新标题栏
     */
    fun refreshToolbar(useEarpiece: Boolean) {
        // Only shows the audio tip for the given route; the toolbar itself is not changed here.
        runOrConfirm(true, useEarpiece)
    }

    /**
     * Shows or hides the input row and its two dividers together.
     */
    fun setKeyboardVisible(toVisible: Boolean) {
        mKeyBoard.findViewById<View>(R.id.div1).visibility = toVisible.let { if (it) View.VISIBLE else View.GONE }
        mKeyBoard.findViewById<RelativeLayout>(R.id.rl_container).visibility =
            toVisible.let { if (it) View.VISIBLE else View.GONE }
        mKeyBoard.findViewById<View>(R.id.div2).visibility = toVisible.let { if (it) View.VISIBLE else View.GONE }
        if (!toVisible) {
            // Hiding the mKeyBoard also resets its function panel, so it does not reopen in a stale
            // state.
            mKeyBoard.resetFuncLayout()
        }
    }

    /**
     * 是否可以发消息
     */
    fun canSendMessage(): Boolean {
        // No room state means no sending; a state without power levels allows sending.
        return if (room.state != null) {
            room.state.powerLevels?.maySendMessage(mUserId) ?: true
        } else {
            false
        }
    }

    /**
     * Accessor for other components; the room is only set after initSessionAndRoom succeeds.
     */
    fun getRoom(): Room {
        return room
    }

    /**
     * Read by the text-change stream to skip the edits that onResume makes while restoring the
     * draft.
     */
    val isHistoryLoaded: Boolean
        get() = historyLoaded

    /**
     * Sends a login invitation card. The login URL comes from the invite callback parameters, or
     * is empty when there are none, and the preview image sits under the trimmed API base.
     */
    fun sendInviteMessage() {
        val params = ServiceFactory.getInstance().options.swan.inviteCallback.params()
        val content = mUrlHelper.getDescription()
        val contentUrl = ""
        val previewUrl = ServiceFactory.getInstance().options.apiURLTrimmed + "/statics/images/turkey_bubble_ico_login.png"
        val action = UrlInfo.ACTION_SWAN_NATIVE_LOGIN
        val loginUrl = if (params == null) "" else params.loginUrl

        messageListFragment!!.messageSendService.sendUrlActionMessage(
            "登录邀请",
            "欢迎登录资金账户",
            content,
            "登录邀请",
            loginUrl,
            previewUrl,
            contentUrl,
            action
        )
    }

    /**
     * Sends an account opening invitation card, built the same way as the login invitation but
     * with the open-account URL and action.
     */
    fun sendOpenAccountMessage() {

        val inviteParams = ServiceFactory.getInstance().options.swan.inviteCallback.params()
        val content = mUrlHelper.getDescription()
        val title = "开户邀请"
        val url = if (inviteParams == null) "" else inviteParams.openAccountUrl
        val previewUrl = "${ServiceFactory.getInstance().options.apiURLTrimmed}/statics/images/turkey_bubble_ico_account.png"
        val contentUrl = ""
        messageListFragment!!.messageSendService.sendUrlActionMessage(
            title,
            title,
            content,
            title,
            url,
            previewUrl,
            contentUrl,
            "swan.native.open_account"
        )
    }

    /**
     * Sends a risk disclosure signing card that points at the confirmation page under the API
     * base, with the risk image passed in the argument slot that follows the URL.
     */
    fun sendSignRiskMessage() {

        val content = mUrlHelper.getDescription()
        val title = "签署风险揭示书"
        val contentUrl =
            ServiceFactory.getInstance().options.apiURL + "/statics/images/risk.png"
        val url =
            ServiceFactory.getInstance().options.apiURL + "/statics/confirmation/"
        val previewUrl = ""
        messageListFragment!!.messageSendService.sendUrlActionMessage(
            title,
            title,
            content,
            title,
            url,
            contentUrl,
            previewUrl,
            "swan.native.sign"
        )
    }

    private var mIsLoading = false


    private var mCanSpeak: Boolean? = null

    private var mIsResumed = false







    /**
     * Sets the title from the room display name, using type 2 for retail dispatch rooms and 1
     * otherwise, and marks external rooms. Direct rooms check the other user, non-channel
     * federated rooms without Swan get the external remark, and the rest clear it.
     */
    fun updateTitle() {
        // Dispatching customer-service rooms of retail apps use display name type 2
        val displayNameType = if (ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
            if (room.getRoomTopicProperty().custService?.type == "dispatch") 2 else 1
        } else {
            1
        }
        title = RoomUtils.getRoomDisplayName(this, session, room, displayNameType)
        if (isDirectChat) {
            val directChatUserId = RoomUtils.getDirectChatUserId(room.state, session.myUserId)
            externalTitle.externalMark(directChatUserId)
        } else {
            if (room.state.federate && !room.state.isChannel
                && !FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan
            ) {
                externalTitle.setText(R.string.sdk_common_external_remark)
                return
            }
            externalTitle.text = ""
        }
    }

    /**
     * When a viewer returns OK with an eventId, the enter transition is postponed and the list
     * prepares the shared element for that event.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }

        if (data == null) {
            return
        }

        val eventId = data.getStringExtra("eventId")
        if (eventId.isNullOrEmpty()) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition()
        }
        messageListFragment?.prepareSharedElement(eventId)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            // 1: media returned from a system intent.
            1 -> mRoomMediasSender.handleIntent(data)
            // 2: camera capture. The launcher's output uri is used first, then the captured uri
            // holder, and each is cleared after sending.
            2 -> {
                val takephoto = mRoomMediaChooser.outputUri
                if (takephoto != null) {
                    mRoomMediasSender.sendItem(SharedDataItem(takephoto))
                    mRoomMediaChooser.outputUri = null
                } else {
                    CapturedUriHolder.getCapturedUri()?.let {
                        mRoomMediasSender.sendItem(SharedDataItem(it))
                        CapturedUriHolder.setCapturedUri(null)
                    }
                }
            }
            // 3: gallery pick. Originals are on unless the result says otherwise. Below Android Q
            // the picker's full result list is sent; on Q and later only the single data uri is
            // sent.
            3 -> {
                val originalEnable = if (data != null) {
                    data.getBooleanExtra("extra_result_original_enable", true)
                } else {
                    true
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val items = Matisse.obtainResult(data).mapTo(ArrayList()) {
                        SharedDataItem(it).apply {
                            this.isOriginalEnable = originalEnable
                        }
                    }
                    mRoomMediasSender.startSending(items)
                } else {
                    val uri = data?.data
                    if (uri == null) {
                        Toast.makeText(this, "选择图片为空", Toast.LENGTH_SHORT).show()
                    } else {
                        mRoomMediasSender.startSending(
                            arrayListOf(
                                SharedDataItem(uri).apply {
                                    this.isOriginalEnable = originalEnable
                                }
                            )
                        )
                    }
                }
            }
            // 5: the place chosen in LocationActivity is sent as a location message; a missing
            // result or fragment ends silently.
            5 -> {
                val location: LocationActivity.Location =
                    data?.getSerializableExtra("location") as? LocationActivity.Location ?: return
                val fragment = messageListFragment ?: return
                val sendService = fragment.messageSendService ?: return
                sendService.sendLocationMessage(location.name, location.address, location.latitude, location.longitude)
            }
            // 6: names and ids from the mention picker are inserted into the editor as mentions.
            6 -> {
                val names: ArrayList<String>? = data?.getStringArrayListExtra("RESULT_NAME_LIST")
                val idList = data?.getStringArrayListExtra("RESULT_ID_LIST")!!
                mRemindHelper.insertMentions(names, idList)
            }
            // 7: items confirmed in the picker preview are sent as media.
            7 -> {
                val list = MatisseExtKt.obtainMatissePreviewResult(this, data) ?: return
                mRoomMediasSender.startSending(list.mapTo(ArrayList()) { SharedDataItem(it) })
            }
            // 8 and 9: a call with the picked members. The current user is put first in the id
            // list, and 9 passes true as the first argument while 8 passes false.
            8, 9 -> {
                val ids = data?.getStringArrayListExtra("RESULT_ID_LIST")
                ids?.add(0, mUserId)
                mCallHelper.startCallWithMembers(
                    requestCode == 9,
                    true,
                    listOf(mUserId),
                    ids
                )
            }
            // 10: the order transfer finished, so this room closes.
            10 -> {
                finish()
            }
            // 11: each investment item from the portfolio page is sent as its own message.
            11 -> {
                val portfolioData =
                    data?.getParcelableExtra<PortfolioData>("EXTRA_PORTFOLIO") ?: return
                val list: List<InvestmentCollectionInfo> = portfolioData.list ?: return
                list.forEach {
                    messageListFragment?.messageSendService?.sendInvestmentCollectionMessage(it)
                }
            }
            // 12: the product list arrives as JSON and each product is sent with the
            // recommendation body.
            12 -> {
                val jsonProducts = data?.getStringExtra("EXTRA_PRODUCTS")
                val products = getGson().fromJson<List<ProductInfo>>(jsonProducts, object :
                    TypeToken<List<ProductInfo>>() {}.type) ?: return
                products.forEach {
                    messageListFragment?.messageSendService?.sendProductMessage(getString(R.string.product_recommend_body), it)
                }
            }
            // 13: a created channel is sent as #name with one # signal covering it, e.g. the name
            // news gives #news with start 0 and length 5.
            13 -> {
                data ?: return
                mEditText.setText("")
                val channelId = data.getStringExtra("EXTRA_CREATED_CHANNEL_ID")
                val channelName = data.getStringExtra("EXTRA_CREATED_CHANNEL_NAME")
                val body = "#$channelName"
                val entities = mutableListOf(
                    Signal(
                        "#",
                        JsonObject().apply {
                            addProperty("inviter", ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                            addProperty("roomId", channelId)
                        },
                        0,
                        channelName.length + 1
                    )
                )
                messageListFragment?.messageSendService?.sendTextMessage(body, null, null, entities, null)
            }
            // 14: sends a business card for the first picked contact.
            14 -> {
                data ?: return
                val businessCardInfo = BusinessCardInfo().apply {
                    this.user_id = data.getStringArrayListExtra("EXTRA_RESULT_LIST")[0]
                    this.user_name = data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")[0]
                }

                val businessCardMsg = BusinessCardMessage().apply {
                    this.info = businessCardInfo
                }
                messageListFragment?.messageSendService?.send(businessCardMsg)
            }
        }

    }

    /**
     * While the adapter reports more rows being loaded, back stops that loading instead of
     * leaving.
     */
    override fun onBackPressed() {
        val fragment = messageListFragment
        if (fragment == null || fragment.messageAdapter?.hasMore() != true) {
            super.onBackPressed()
        } else {
            messageListFragment?.messageAdapter?.setLoadingMore(false)
        }
    }

    /**
     * The setup order matters: the room must resolve first, the views and the watermark come
     * before the keyboard and the fragment, the fragment comes before the media sender, and the
     * listeners are added last. A missing room shows a toast and finishes before any of it runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideSoftInput()
        setContentView(R.layout.activity_room)

        if (!initSessionAndRoom()) {
            Toast.makeText(this, "房间不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        initViews()
        showCustServiceCard()
        setupHelpers()
        initKeyBoard()
        setupAssistView()
        setupMessageFragment()
        initMediasSender(savedInstanceState)
        showNewMessageBar()

        room.addEventListener(eventListener)

        if (intent?.getBooleanExtra("isAutoKeyPopUp", false) == true) {
            sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(mEditText)
        }

        // Quick reply, sensitive words, question categories and the dispatch listener exist only
        // with Swan.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan) {
            // 快捷回复
            setupQuickReply()

            SensitiveWordUtils.init(ServiceFactory.getInstance().options.appType)

            // 显示问题分类弹框
            showQuestionCategories()

            // 监听UserAccountData
            ServiceFactory.getInstance().sessionManager.currentSession?.apply {
                dataHandler?.addOnAccountDataChangeListener(accountDataListener)
            }
        }

        finishSetup()
    }

    /**
     * Shows the settings icon for solo or group rooms. It is hidden for Swan retail apps, when
     * room settings are off, for bot customer service rooms and for Swan team rooms.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_room, menu)
        mMenuItem = menu.findItem(R.id.room_setting).apply {
            setIcon(if (room.state.is_direct) R.drawable.selector_solo else R.drawable.selector_group)

            if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan() && ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
                isVisible = false
                return super.onCreateOptionsMenu(menu)
            }
            val appConfig = ServiceFactory.getInstance().options.appConfig
            if (appConfig.chat.roomSetting) {
                if (room.getRoomTopicProperty().isBotCustomService()) {
                    isVisible = false
                } else if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan() && room.getRoomTopicProperty().isFinoTeam()) {
                    this.isVisible = false
                }
            } else {
                isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Undoes onCreate and onResume: it sends the leave signal if the room was entered, stops
     * typing events, removes the listeners, clears the call listener and destroys the location
     * client.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (hasEnteredRoom) {
            messageListFragment?.messageSendService?.sendLeaveRoom()
        }
        messageListFragment?.messageSendService?.notifyTypingEvents(false)
        // The room may not be set yet if the activity finished early
        if (::room.isInitialized) {
            room.removeEventListener(eventListener)
        }
        conferenceCallView?.setCallClickListener(null)
        locationClient?.onDestroy()
        locationClient = null
        ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.removeOnAccountDataChangeListener(accountDataListener)
    }

    /**
     * Runs after the first page loads. It sets the bottom state from the timeline, shows the
     * newest fixed-layout convo message among the last 30 stored messages as a panel, sends the
     * pending question, and places a pending divider at the position of eventId.
     */
    override fun onInitialMessagesLoaded() {
        mAssistHelper?.onInitialMessagesLoaded()

        isAtBottom = messageListFragment?.getEventTimeLine()?.isLiveTimeline ?: false
        onLatestEventDisplayed(messageListFragment?.getEventTimeLine()?.isLiveTimeline ?: false)

        // The latest convo message with a fixed layout is shown as a panel
        val securityMsg = session.dataHandler.store.getEarlierMessages(roomId, room.state.token, 30)?.chunk?.map {
            JsonUtils.toMessage(it.content)
        }?.reversed()?.firstOrNull { message ->
            message is ConvoMessage && message.layout?.display?.type == "fixed"
        }
        (securityMsg as? ConvoMessage)?.let { showConvoPanel(it, false) }

        // Dispatch text becomes a plain text message flagged isFromDispatch. Any other pending text is
        // parsed as JSON, so malformed text makes gson throw.
        val message = question?.let {
            if (isFormDispatch) {
                val message = Message()
                message.body = it
                message.msgtype = Message.MSGTYPE_TEXT
                message.extra = mapOf("isFromDispatch" to true)
                message
            } else {
                val json = gson.fromJson(it, JsonElement::class.java)
                JsonUtils.toMessage(json)
            }
        }

        message?.let { messageListFragment?.messageSendService?.send(it) }
        // pendingRow goes in at the anchor's own index, so it appears just before the anchor row.
        if (eventId != null && pendingRow != null) {
            val adapter = messageListFragment?.messageAdapter
            val rows = adapter?.rows
            val position = rows?.indexOfFirst { it.event.eventId == eventId }
            if (position != null && position >= 0) {
                adapter?.insertRow(position, pendingRow!!)
                pendingRow = null
            }
        }
    }

    /**
     * The same room without an eventId only updates the intent; another room or a target event
     * recreates the screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val roomId = intent.getStringExtra("roomId")
        if (roomId != this.roomId
                || intent.getStringExtra("eventId") != null) {
            recreate()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.room_setting) {
            RoomDetailActivity.launcher.start(this, roomId)
            StatisticsManager.onEvent("click", "msg_list_chatdetail", "id" to roomId)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Clears the viewed room, stops typing, detaches the call widget listener and the
        // screenshot observer, and closes the soft keyboard; onResume restores each of these.
        super.onPause()
        ViewedRoomTracker.getInstance().viewedRoomId = null
        ViewedRoomTracker.getInstance().matrixId = null
        mRoomTypingHelper.stopTyping()
        conferenceCallView?.removeWidgetListener()
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isTakeScreen()) {
            contentResolver.unregisterContentObserver(screenshotObserver)
        }
        sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard(this)
        hasUnread = false
    }

    /**
     * The saved row is restored only when it belongs to this room.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mRoomMediasSender.restoreState(savedInstanceState)
        if (roomId == savedInstanceState.getString("roomId")) {
            firstVisibleRow = savedInstanceState.getInt("FIRST_VISIBLE_ROW", -1)
        }
    }

    /**
     * Checks membership and room existence, restores the draft, refreshes the list and the title,
     * and on the first resume sends enter-room and adds the dispatch notices.
     */
    override fun onResume() {
        super.onResume()
        hasUnread = true
        ViewedRoomTracker.getInstance().setMatrixId(mUserId)
        ViewedRoomTracker.getInstance().viewedRoomId = roomId

        // Membership and existence are checked only once the room is ready; a missing member or
        // room closes the screen.
        if (room.isReady) {
            if (room.getMember(mUserId) == null) {
                finish()
                return
            }

            if (!session.getDataHandler().doesRoomExist(roomId)) {
                finish()
                return
            }

        }

        // show the latest message as draft only
        val latestInput = mLatestChatMessageCache.getLatestText(this, roomId)

        // historyLoaded and the suspended preview keep this write from being saved as a new draft
        // or starting a link preview.
        if (latestInput != mEditText.text.toString()) {
            historyLoaded = true
            mUrlHelper.setSuspended(true)

            mEditText.setText("")
            mEditText.append(latestInput)

            historyLoaded = false
            mUrlHelper.setSuspended(false)
        }

        // Notifications for this room are cleared while it is on screen.
        EventStreamService.cancelNotificationsForRoomId(mUserId, roomId)

        updateInputState()

        updateTitle()

        messageListFragment!!.refreshMessageList()

        // The fragment scrolls to the restored row once, after which the field goes back to -1.
        if (firstVisibleRow > 0) {
            messageListFragment!!.pendingScrollPosition = firstVisibleRow
            firstVisibleRow = -1
        }

        // close the screen if the room is being left or no longer exists
        if (!room.isLeaving) {
            if (!session.getDataHandler().doesRoomExist(roomId)) {
                finish()
            }
        } else {
            finish()
        }

        // Registers the read marker helper's listener, when the helper exists.
        mAssistHelper?.registerListener()

        val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature()
        if (feature.isTakeScreen()) {
            // The register time is set before registering, so only screenshots taken after this
            // resume are reported.
            screenshotObserver.setRegisterTime(System.currentTimeMillis())
            contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, screenshotObserver
            )
        }

        // Runs once per activity: the enter signal, typing events and the dispatch notices are not
        // repeated on later resumes.
        if (!hasEnteredRoom) {
            messageListFragment?.messageSendService?.sendEnterRoom()

            messageListFragment?.messageSendService?.notifyTypingEvents(true)

            hasEnteredRoom = true

            StatisticsManager.onEvent("done", "msg_list_enterroom", "id" to roomId)

            if (FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isSwan()) {
                if (ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
                    // Retail Swan rooms with no stored order id get local notices keyed by
                    // DispatchState names: a consult hint as NONE for unstaffed dispatch rooms,
                    // plus the chosen question type as SELECTED while dispatching, and a matching
                    // notice as DISPATCHING when it is not a bot session. The account data
                    // listener removes or replaces these rows by the same ids.
                    if (getDispatchInfo().isNullOrEmpty()) {
                        val custType = room.getRoomTopicProperty().custService?.type
                        val staffId = room.getRoomTopicProperty().custService?.staffId
                        if (custType == "dispatch" && staffId.isNullOrEmpty()) {
                            // local notice with the consult hint
                            val consultMessage = Message().apply {
                                msgtype = "m.notice"
                                body = ServiceFactory.getInstance().options.appConfig.swan.consultHint
                            }
                            val consultEvent = Event(consultMessage, session.myUserId, roomId).apply {
                                eventId = DispatchState.NONE.name
                            }
                            messageListFragment?.messageAdapter?.updateRow(MessageRow(consultEvent, room.state), true)

                            if (getDispatchState() == DispatchState.DISPATCHING) {
                                // local notice with the chosen question type
                                val selectedMessage = Message().apply {
                                    msgtype = "m.notice"
                                    body = "\u4f60\u5df2\u9009\u62e9${ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("questionType")}"
                                }
                                val selectedEvent = Event(selectedMessage, session.myUserId, roomId).apply {
                                    eventId = DispatchState.SELECTED.name
                                }
                                messageListFragment?.messageAdapter?.updateRow(MessageRow(selectedEvent, room.state), true)
                            }
                        }
                        if (getDispatchState() == DispatchState.DISPATCHING && !isBotSession() && staffId.isNullOrEmpty()) {
                            val matchingMessage = Message().apply {
                                msgtype = "m.notice"
                                body = "\u6b63\u5728\u4e3a\u60a8\u5339\u914d\u670d\u52a1\u4eba\u5458\uff0c\u8bf7\u7a0d\u540e\u2026"
                            }
                            val matchingEvent = Event(matchingMessage, session.myUserId, roomId).apply {
                                eventId = DispatchState.DISPATCHING.name
                            }
                            // Unlike the other notices, the matching hint is added on the UI thread.
                            runOnUiThread {
                                messageListFragment?.messageAdapter?.updateRow(MessageRow(matchingEvent, room.state), true)
                            }
                        }
                    }
                }
            }
        }

        // Launches the intent's call when no single call is active or the active one has the same
        // id; the id is cleared so later resumes do not launch it again.
        mCallId?.let {

            var activeCall = ServiceFactory.getInstance()
                .getCallsManager()
                ?.getActiveSingleCall()

            if (activeCall == null || activeCall.callId == it) {
                mCallHelper.launchCall(session.myUserId, it)
            }
            mCallId = null
        }

        conferenceCallView?.addWidgetListener()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        mRoomMediasSender.saveState(savedInstanceState)

        // Saves the first visible row and the room id; onRestoreInstanceState uses the id to skip
        // a row saved for another room.
        savedInstanceState.putInt("FIRST_VISIBLE_ROW", messageListFragment!!.messageListLayoutManager.findFirstVisibleItemPosition())
        savedInstanceState.putString("roomId", roomId)
    }

    /**
     * Slide-back is disabled whenever the license has Swan.
     */
    override fun slideBackDisable() =
        FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isSwan()

    private fun setupHelpers() {
        // The watermark must be built here, before setupMessageFragment adds it to the container.
        setupWatermark()
        setupSharedElementCallback()
    }

    private fun finishSetup() {
        // Runs after every other setup step because both calls read the room topic and touch the
        // keyboard.
        requestLocation()
        updateOrderButton()
    }

    private fun removeServiceCard() {
        // Clears the card and hides its arrow after the service is finished from the card's
        // dismiss dialog.
        findViewById<FrameLayout>(R.id.topInfoCard).removeAllViews()
        findViewById<ImageView>(R.id.ivPortraitNavArrow).visibility = View.GONE
    }

    // The staff id the service card was inflated for; showQuestionCategories reads it back.
    private var pendingStaffId: String? = null

    /**
     * Stores the staff id the card was built for; currentStaffId reads it back for
     * showQuestionCategories.
     */
    private fun setPendingText(staffId: String?) {
        pendingStaffId = staffId
    }

    private fun currentStaffId(): String? = pendingStaffId

    /**
     * Reads the topic's tag element through Gson and returns it as text, or null when the tag is
     * missing.
     */
    private fun getRoomTag(): String? = getGson().fromJson(getRoomTopicProperty(room).getElement("tag"), Any::class.java)?.toString()

    /**
     * The stored order id; onResume adds dispatch notices only when it is null or empty.
     */
    private fun getDispatchInfo(): String? =
            ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("orderId")

    private fun startScan() {
        FinoChatClient.getInstance().chatUIManager().scanQrCode(this, true)
    }

    /**
     * Toggles the top card without touching the arrow.
     */
    private fun togglePortraitView() {
        val card = findViewById<FrameLayout>(R.id.topInfoCard)
        card.visibility = if (card.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    companion object {

        /**
         * Builds the launch intent with roomId, callId and eventId extras, which
         * initSessionAndRoom reads. clearTop adds FLAG_ACTIVITY_CLEAR_TOP, so an existing instance
         * higher in the task is reused.
         */
        fun buildIntent(
            context: Context,
            roomId: String,
            callId: String? = null,
            eventId: String? = null,
            clearTop: Boolean = true
        ): Intent {
            return Intent(context, RoomActivity::class.java)
                .putExtra("roomId", roomId)
                .putExtra("callId", callId)
                .putExtra("eventId", eventId)
                .apply {
                    if (clearTop) {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                }
        }

        /**
         * Starts the room without a call id, passing only the room, the target event and the
         * clear-top choice.
         */
        fun start2(
            context: Context,
            roomId: String,
            eventId: String? = null,
            clearTop: Boolean = true
        ) {

            context.startActivity(buildIntent(context = context, roomId = roomId, eventId = eventId, clearTop = clearTop))
        }
    }
}

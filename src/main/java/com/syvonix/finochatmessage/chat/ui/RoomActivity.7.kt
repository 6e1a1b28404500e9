package com.syvonix.finochatmessage.chat.ui

import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.content.MEDIA_ITEM_OBJ
import com.syvonix.finochat.components.content.recentNoticedImages
import com.syvonix.finochat.components.content.recentTakenImages
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.forward.ForwardUrl
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.matisse.matissePreview
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.getAnotherMember
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.matrix.isBot
import com.syvonix.finochat.repository.matrix.isFriendsInDirectRoom
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.repository.stock.StockManager
import com.syvonix.finochat.rest.ApiService
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.initEmotionKeyboard
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finochat.widget.FuncType
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.bot.botApi
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitFrameBase
import com.syvonix.finochatmessage.convo.adapter.AssistAdapter
import com.syvonix.finochatmessage.convo.capture.CardsDialog
import com.syvonix.finochatmessage.capture.ChannelMentionHelper
import com.syvonix.finochatmessage.capture.CommandSuggester
import com.syvonix.finochatmessage.capture.FundSuggester
import com.syvonix.finochatmessage.capture.GlobalCommandHelper
import com.syvonix.finochatmessage.capture.KnowledgeHelper
import com.syvonix.finochatmessage.capture.MembersListController
import com.syvonix.finochatmessage.capture.MentionHelper
import com.syvonix.finochatmessage.capture.RoomAttachLauncher
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.capture.RoomFuncMenu
import com.syvonix.finochatmessage.capture.StockSuggestion
import com.syvonix.finochatmessage.capture.UrlPreviewHelper
import com.syvonix.finochatmessage.keyboard.EmoticonsKeyBoard
import com.syvonix.finochatmessage.keyboard.search.AnswerListener
import com.syvonix.finochatmessage.model.knowledge.Answer
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.utility.utils.showSoftInput
import com.google.android.material.snackbar.Snackbar
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_room.*
import kotlinx.android.synthetic.main.activity_room.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.browse
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.internals.AnkoInternals
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.Event
import sj.keyboard.widget.EmoticonsEditText
import sj.keyboard.widget.FuncLayout
import java.io.File
import java.net.URLEncoder

/**
 * Chat room screen that wires the input keyboard, suggestion helpers and function menu to the
 * room's message list fragment.
 */
class RoomActivity : BaseActivity(), MessageListFragment.ScrollCallback,
    MessageListFragment.TimelineEventListener, MessageListFragment.LoadingListener, EditTextProvider {

    private var isDirect: Boolean = false
    private var progressBars: Array<ProgressBar>? = null
    private var isReadOnly: Boolean? = null
    private var lastEvent: Event? = null
    private var hasEnteredRoom: Boolean = false

    private lateinit var mUserId: String
    private lateinit var mRoomId: String
    private lateinit var mRoom: Room

    private var session: MXSession? = null

    private var messageListFragment: MessageListFragment? = null

    private lateinit var mUrlHelper: UrlPreviewHelper
    lateinit var mPromptManager: MembersListController
    lateinit var remindHelper: MentionHelper
    lateinit var channelHelper: ChannelMentionHelper
    private lateinit var conversationHelper: RoomAttachLauncher
    private lateinit var callHelper: RoomCallController
    private var mEventHandler: GlobalCommandHelper? = null

    private lateinit var mKeyBoard: EmoticonsKeyBoard
    private lateinit var mEditText: EmoticonsEditText

    private var inputHelper: AssistAdapter? = null
    private var conferenceCallView: VectorOngoingConferenceCallView? = null
    private var mPortraitView: PortraitFrameBase? = null
    private var isFirstLoad = true
    private var scrollPosition = -1

    /**
     * Reads mRoom, mRoomId and mUserId, so those lateinit fields must already be set when this
     * runs.
     */
    @SuppressLint("InflateParams", "CheckResult")
    private fun initKeyBoard() {
        mKeyBoard = findViewById(R.id.ek_bar)
        mEditText = mKeyBoard.editText
        // Both license features must be on. The flag is set on EmoticonsKeyBoard itself rather
        // than on this keyboard instance.
        EmoticonsKeyBoard.knowledgeBaseEnabled =
            FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isKnowledgeBase &&
                    FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan

        val k = initEmotionKeyboard(mKeyBoard.editText)
        ek_bar.setAdapter(k)
        mPromptManager = MembersListController(this)
        mKeyBoard.setAnswerListener(object : AnswerListener {
            override fun onAnswerSent(answer: Answer) {
                // Throws if the message list fragment is not attached yet when an answer is sent.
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
        // Filled by RoomFuncMenu.createView below. Index 0 is called when the multimedia panel
        // opens.
        val markerCallProcessor = mutableListOf<() -> Unit>()
        // Passed by reference to the function menu, so every menu tap comes through here.
        fun onFuncSelected(type: FuncType) {
            // Runs the block only when the direct room allows sending messages
            fun requireFriends(funcBlock: () -> Unit) {
                // Only direct rooms are checked. In group rooms the block always runs.
                if (isDirect && !mRoom.isFriendsInDirectRoom()) {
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
                // Appends at the end of the text, not at the cursor.
                FuncType.NUM -> {
                    val editableText = mKeyBoard.editText.editableText
                    editableText.append("$")
                    w.a.e.a.a(mEditText)
                }
                FuncType.PHONE -> {
                    requireFriends {
                        val d = RetrofitUtil.retrofit().create(ApiService::class.java)
                        val userId = RoomUtils.getDirectChatUserId(mRoom.state, mUserId)
                        // The request is bound to the activity lifecycle. It runs on the io
                        // scheduler and its result is handled on the main thread.
                        d.getOrgProfile(userId).bindToLifecycle(this).subscribeOn(
                            Schedulers.io()
                        ).observeOn(AndroidSchedulers.mainThread()).subscribe({
                            val mobile = it.mobile
                            // A null or empty mobile number shows a snackbar instead of dialing.
                            if (!mobile.isNullOrEmpty()) {
                                browse("tel:$mobile")
                            } else {
                                Snackbar.make(mKeyBoard, "没有电话号码", Snackbar.LENGTH_SHORT).show()
                            }
                            // Only the success path closes the function layout. On error it stays
                            // open.
                            mKeyBoard.resetFuncLayout()
                        }, {
                            Log.e("RoomActivity", "initKeyBoard: get phone:", it)
                            Toast.makeText(this, "获取用户手机号码失败", Toast.LENGTH_SHORT).show()
                        })
                    }
                }
                // Same flow as PHONE, but dials the profile's hotline instead of its mobile
                // number.
                FuncType.FCST_VISIT_CALL -> {
                    requireFriends {
                        val d = RetrofitUtil.retrofit().create(ApiService::class.java)
                        val userId = RoomUtils.getDirectChatUserId(mRoom.state, mUserId)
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
                    // Request code 5 identifies the location result.
                    startActivityForResult(
                        AnkoInternals.createIntent(this, LocationActivity::class.java, arrayOf(LocationActivity.locationId())),
                        5
                    )
                }
                FuncType.PORTRAIT -> {
                    // Portrait view is toggled only in direct rooms. Elsewhere the tap is ignored.
                    if (isDirect) {
                        togglePortraitView()
                    }
                }
                FuncType.BARCODE -> {
                    startScan()
                }
                // One call path for both; the flag is true only for VIDEO_CALL.
                FuncType.VOICE_CALL,
                FuncType.VIDEO_CALL -> requireFriends {
                    callHelper.startCall(type == FuncType.VIDEO_CALL)
                }
                FuncType.FILE -> {
                    FragmentContainerActivity.start(
                        this,
                        "com.syvonix.finochat.netdisk.SelectFileSpaceFragment",
                        getString(R.string.security_disk),
                        Bundle().apply {
                            putString("type", SpaceType.Private.name)
                            putString("roomId", mRoomId)
                        })
                    StatisticsManager.onEvent("click", "msg_room_netdisk", "id" to mRoomId)
                }
                FuncType.TALK -> {
                    // A customer is detected by a member user id containing "@retail".
                    val hasRetail = mRoom.members.any { it.userId.contains("@retail") }
                    val consultService = ARouter.getInstance().navigation(ConsultService::class.java)
                    // Without a current session an empty user id is passed.
                    val myUserId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""
                    consultService.sharedDiskPermission(myUserId) {
                        ARouter.getInstance().build("/finonetdisk/sharedDisk")
                            .withBoolean("sharedDiskPermission", it)
                            .withBoolean("hasCustomer", hasRetail)
                            .withString("roomId", mRoomId)
                            .navigation(this)
                    }
                }
                FuncType.TRANSFER_SESSION -> {
                    Log.d("RoomActivity", "trans order :topic{" + mRoom.topic + "}")
                    // A room with no custService gives null here, which counts as not closed.
                    val isClosed = getRoomTopicProperty(mRoom).custService?.isClosed()
                    if (isClosed == true) {
                        Toast.makeText(this, getString(R.string.order_is_completed), Toast.LENGTH_SHORT).show()
                    } else {
                        transferOrder()
                    }
                }
                FuncType.EVALUATION -> {
                    Log.d("RoomActivity", "request initiateEvaluate :topic{" + mRoom.topic + "}")
                    val isClosed = getRoomTopicProperty(mRoom).custService?.isClosed()
                    if (isClosed == true) {
                        Toast.makeText(this, getString(R.string.order_is_completed), Toast.LENGTH_SHORT).show()
                    } else {
                        StatisticsManager.onEvent("click", "msg_room_requireestimate", "id" to mRoomId)
                        alert(Appcompat, R.string.finish_service_title, init = {
                            messageResource = R.string.end_service_message
                            negativeButton(R.string.finish_service) {
                                val routeType = getRoomTopicProperty(mRoom).custService?.type
                                // invokeQ runs only for "dispatch" routing. finishServiceCard runs
                                // in every case.
                                if (routeType == "dispatch") {
                                    invokeQ()
                                }
                                finishServiceCard()
                            }
                            positiveButton(R.string.continue_service) {}
                        }).show()
                    }
                }
                FuncType.LEAVE_MESSAGE -> {
                    ARouter.getInstance().build("/finocustomerservice/leaveMessageActivity")
                        .withString("roomId", mRoomId)
                        .withString("customId", ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                        .navigation()
                }
                FuncType.INVESTOR_PORTFOLIO -> {
                    val baseUrl = FinoChatClient.getInstance().options.apiURL
                    val url = (if (baseUrl.endsWith("/")) baseUrl.substringBeforeLast("/") else baseUrl) +
                            "/h5/investor/portfolio.html?roomId=" + mRoomId + "#/"
                    // Request code 11 identifies this web page's result.
                    WebViewActivity.startForResult(this, url, 11)
                }
                FuncType.CARDS -> {
                    CardsDialog(this).show()
                }
                FuncType.SHOPPING -> {
                    // Login is required only when the room tag is exactly "2".
                    val requireLogin = "2" == getRoomTag()
                    val appConfig = ServiceFactory.getInstance().options
                    val url = appConfig.apiURLTrimmed + "/webapps/pages/products?login=%b&customerId=%s".format(
                        requireLogin,
                        getRoomTopicProperty(mRoom).custService?.retailId
                    )
                    // Request code 12 identifies this web page's result.
                    WebViewActivity.startForResult(this, url, 12)
                }
                FuncType.APPLET -> {
                    ARouter.getInstance().build("/finoapplet/appletsActivity").navigation(this)
                }
                FuncType.KNOWLEDGE -> {
                    mKeyBoard.toggleFuncView(EmoticonsKeyBoard.FUNC_TYPE_KNOWLEDGE)
                }
                FuncType.TRACE -> {
                    startApplet(
                        "adviser_zone",
                        "/pages/tweet/tweet-recommend",
                        URLEncoder.encode(
                            "visitorId=${mRoom.getAnotherMember()?.userId}&fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}"
                        )
                    )
                }
                FuncType.ADD_STAFF -> {
                    ARouter.getInstance().navigation(ConsultService::class.java)
                        .sendOnlineAddStaff(this, null, mRoomId)
                }
                FuncType.WORKFLOW -> {
                    ARouter.getInstance().build("/finowork/todoListActivity").navigation(this)
                }
                FuncType.CREATE_TASK -> {
                    ARouter.getInstance().build("/finowork/taskCreateActivity")
                        .withStringArrayList(
                            "receivers",
                            ArrayList(mRoom.joinedMembers.filter { !it.userId.isMe() }.map {
                                mapOf(
                                    "fcid" to it.userId,
                                    "name" to it.getName(session),
                                    "avatar" to ImageLoaders.userAvatarLoader().getUrl(it.userId)
                                ).toJson()
                            })
                        )
                        .navigation(this)
                }
                // Recording is not handled in this menu.
                FuncType.RECORD -> Unit
                FuncType.HIRE -> {
                    val consultService = ARouter.getInstance().navigation(ConsultService::class.java)
                    val my = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""
                    val customer = getRoomTopicProperty(mRoom).custService?.retailId ?: ""
                    consultService.dial(my, customer) {
                        // A null result means the system dialer took over. Any other value is
                        // shown as a message.
                        if (it == null) {
                            Toast.makeText(this, this.getString(R.string.fc_system_dialing_hint), Toast.LENGTH_SHORT).show()
                        } else {
                            alert { message = it }.show()
                        }
                    }
                }
                // Same pattern as NUM, but appends "*".
                FuncType.FUND -> {
                    val editableText = mKeyBoard.editText.editableText
                    editableText.append("*")
                    w.a.e.a.a(mEditText)
                }
                FuncType.ACCOUNT_INVITATION,
                FuncType.SEND_EVALUATE_TIP -> {
                    // Same call for both types; the type only selects the invitation kind.
                    ARouter.getInstance().navigation(ConsultService::class.java).sendAccountInvitation(
                        this,
                        if (type == FuncType.ACCOUNT_INVITATION) "INVITE_OPEN_ACCOUNT" else "INVITE_EVALUATE",
                        null,
                        mRoomId
                    )
                }
                else -> {
                    // All other types go to the attach launcher, and then the function layout is
                    // closed.
                    conversationHelper.onFuncTypeSelected(type)
                    mKeyBoard.resetFuncLayout()
                }
            }
        }

        // Must run before the function change listener is set, so that markerCallProcessor is
        // filled before index 0 is read.
        mKeyBoard.showMultimediaView(RoomFuncMenu.createView(this, mRoom, markerCallProcessor, ::onFuncSelected))

        mKeyBoard.setOnFuncChangeListener(object : FuncLayout.OnFuncChangeListener {
            override fun onFuncChange(i: Int) {
                if (i == EmoticonsKeyBoard.FUNC_TYPE_MULTIMEDIA) {
                    markerCallProcessor[0]()
                    // RxJava rejects null from fromCallable, so MEDIA_ITEM_OBJ stands in when no
                    // recent image exists. Images already in recentNoticedImages are filtered out,
                    // and each shown image is added to it, so one image is offered only once.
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
                            // The popup is focusable. It closes on tap, when the user picks the
                            // preview, or after 20 seconds.
                            val popupWindow = PopupWindow(layout, dip(80), dip(120), true)
                            // A background drawable is set so that touches outside the popup can
                            // dismiss it.
                            popupWindow.setBackgroundDrawable(ColorDrawable())
                            layout.setOnClickListener {
                                matissePreview(item.id, item.mimeType, item.size, 7)
                                popupWindow.dismiss()
                            }
                            val btn = mKeyBoard.btnMultimedia
                            // Right-aligns the popup with the button and lifts it above the button
                            // with a 10dp gap. E.g. at density 1 with a 40px button: x = -80 + 40
                            // = -40, y = -40 - 120 - 10 = -170.
                            popupWindow.showAsDropDown(btn, -popupWindow.width + btn.width, -btn.height - popupWindow.height - dip(10))
                            mKeyBoard.postDelayed({ popupWindow.dismiss() }, 20_000L)
                        }, {})
                }
            }
        })

        mKeyBoard.buttonSend.setOnClickListener {
            // A selected command takes priority. When it is dispatched, nothing else is sent.
            if (mEventHandler?.tryDispatchSelectedCommand() == true) return@setOnClickListener
            // Checks run in this order: URL preview, then length, then stock, then plain text. A
            // visible preview is therefore sent without the 6000-character check.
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

        m.j.b.e.f.a(mEditText).c().filter {
            !isHistoryLoaded()
        }.filter {
            // Only text that differs from the cached draft is saved and reported as typing.
            latestChatMessageCache.getLatestText(this, mRoomId) != mEditText.text.toString()
        }.subscribe {
            val trim = mEditText.text.toString()
            latestChatMessageCache.updateLatestMessage(this, mRoomId, trim)
            // Typing is reported as true for non-empty text and false once the text is cleared.
            roomTypingHelper.sendTyping(trim.isNotEmpty())
        }

        // Applies only to retail apps, and only to rooms with a smart bot or to dispatch service
        // rooms with no staff assigned yet.
        if (AppType.RETAIL.value == ServiceFactory.getInstance().options.appType &&
            (getRoomTopicProperty(mRoom).swanBotType == "smart"
                    || (getRoomTopicProperty(mRoom).custService?.type == "dispatch"
                    && getRoomTopicProperty(mRoom).custService?.staffId.isNullOrEmpty()))) {
            val knowledgeHelper = KnowledgeHelper(this, mPromptManager, mEditText)
            mEditText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val r = Rect()
                    window.decorView.getWindowVisibleDisplayFrame(r)
                    //键盘的高度=整个布局的高度 - 可见的高度（可见高度随键盘的隐藏而增加）
                    val h = window.decorView.rootView.height - r.bottom
                    // A height of 0 means the soft keyboard is hidden, e.g. root height 1920 with
                    // bottom 1920. Only this case is acted on.
                    if (h == 0) {
                        knowledgeHelper.dismiss()
                        return
                    }
                }
            })
        } else if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isKeyboardStockPlugin) {
            StockSuggestion(mPromptManager, this, mEditText)
        }

        if (ServiceFactory.getInstance().options.appConfig.roomMenu.fund) {
            FundSuggester(mPromptManager, this, mEditText, mRoom)
        }

        // The send button reads mUrlHelper only on click, so assigning it here, after that
        // listener, is fine.
        mUrlHelper = UrlPreviewHelper(this@RoomActivity, mEditText)

        remindHelper = MentionHelper(this@RoomActivity, mPromptManager, mRoom, mUserId, mEditText, mKeyBoard.input_hint)
        // channelHelper is read only when a key arrives, which happens after it is assigned below.
        // When remindHelper consumes the key, channelHelper is not asked.
        mEditText.setOnKeyListener { v, keyCode, event ->
            remindHelper.onKey(v, keyCode, event) || channelHelper.onKey(v, keyCode, event)
        }
        channelHelper = ChannelMentionHelper(this@RoomActivity, mPromptManager, mEditText)

        mKeyBoard.addFuncView(EmoticonsKeyBoard.FUNC_TYPE_KEYBOARD, FrameLayout(this).apply {
            id = R.id.func_view_keyboard
        })

        // try to find bot from dm room
        if (mRoom.state.is_direct && mRoom.getAnotherMember()?.userId?.isBot() == true) {
            // No suggester is created when the reply has no botId. Null commands become an empty
            // list.
            botApi.getCommand(mRoom.getAnotherMember()?.userId ?: "")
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
                }, { Log.e(TAG, "get command ", it) })
        } else {
            // The other member's id is passed on only when the room topic sets isSendEnterRoom.
            val ph = if (getRoomTopicProperty(mRoom).isSendEnterRoom == true) {
                mRoom.getAnotherMember()?.userId
            } else null

            mEventHandler = GlobalCommandHelper(this@RoomActivity, mPromptManager, mEditText, input_hint, mRoomId, ph)
        }
        // A blank botId is treated like a missing one. Menu load errors are ignored.
        getRoomTopicProperty(mRoom).navigationMenus?.botId?.run { if (isNotEmpty()) this else null }?.let { id ->
            botApi.getBotMenu(id).asyncIO().subscribe({ rsp ->
                mKeyBoard.setNavigationMenu(rsp)
            }, {})
        }
        // The room topic can hide the input box entirely.
        if (getRoomTopicProperty(mRoom).hiddenInputBox == true) {
            setKeyboardVisible(false)
        }
        updateInputState()
    }
}

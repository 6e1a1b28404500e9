package com.syvonix.finochatmessage.chat.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import com.syvonix.finochat.components.utils.gson.getGson
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.cgws.PortfolioData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.matisse.obtainMatissePreviewResult
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SensitiveWordUtils
import com.syvonix.finochat.utils.externalMark
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.capture.CapturedUriHolder
import com.syvonix.finochatmessage.capture.MentionHelper
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.convo.capture.RoomMediaChooser
import com.syvonix.finochatmessage.capture.RoomMediasSender
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitFrameBase
import com.syvonix.finochatmessage.convo.adapter.AssistAdapter
import com.syvonix.finochatmessage.keyboard.EmoticonsKeyBoard
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.views.WatermarkView
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_room.*
import m.t.a.Matisse
import org.gallarel.androidsdk.MXDataHandler
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.listeners.IMXEventListener
import org.gallarel.androidsdk.rest.model.message.BusinessCardInfo
import org.gallarel.androidsdk.rest.model.message.BusinessCardMessage
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo
import org.gallarel.androidsdk.rest.model.message.ProductInfo
import org.gallarel.androidsdk.rest.model.message.Signal
import sj.keyboard.widget.EmoticonsEditText

class RoomActivity : BaseActivity(), MessageListFragment.ScrollCallback, MessageListFragment.TimelineEventListener,
    MessageListFragment.LoadingListener, EditTextProvider {

    private var mRoomId: String? = null
    private var mIsLoading = false
    private var mProgressBars: Array<ProgressBar>? = null
    private var mCanSpeak: Boolean? = null
    private var mIsResumed = false
    private var mIsDirectChat = false
    private lateinit var mUserId: String
    private lateinit var mRoom: Room
    private lateinit var mSession: MXSession
    private var messageListFragment: MessageListFragment? = null
    private lateinit var mRoomMediasSender: RoomMediasSender
    lateinit var mRemindHelper: MentionHelper
    private lateinit var mRoomMediaChooser: RoomMediaChooser
    private lateinit var mCallHelper: RoomCallController
    private lateinit var mKeyboard: EmoticonsKeyBoard
    private lateinit var mEditText: EmoticonsEditText
    private lateinit var mAssistAdapter: AssistAdapter
    private lateinit var mOngoingCallView: VectorOngoingConferenceCallView
    private lateinit var mWatermarkView: WatermarkView
    private lateinit var mPortraitFrame: PortraitFrameBase
    private var mScrollPosition = -1
    private val eventListener: IMXEventListener
    private val accountDataListener: MXDataHandler.OnAccountDataChangeListener

    fun updateRoomTitle() {
        // Dispatching customer-service rooms of retail apps use display name type 2
        val displayNameType = if (ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
            // Type 2 is used only in retail apps for rooms whose custService type is "dispatch".
            // Every other case uses type 1.
            if (mRoom.getRoomTopicProperty().custService?.type == "dispatch") 2 else 1
        } else {
            1
        }
        title = RoomUtils.getRoomDisplayName(this, mSession, mRoom, displayNameType)
        if (mIsDirectChat) {
            val directChatUserId = RoomUtils.getDirectChatUserId(mRoom.state, mSession.myUserId)
            // In a direct chat the external mark follows the other member's user id.
            externalTitle.externalMark(directChatUserId)
        } else {
            // Federated rooms that are not channels get the external remark, unless the Swan
            // feature is on. The return keeps the remark from being cleared below.
            if (mRoom.state.federate && !mRoom.state.isChannel
                && !FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan
            ) {
                externalTitle.setText(R.string.sdk_common_external_remark)
                return
            }
            externalTitle.text = ""
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }

        if (data == null) {
            return
        }

        val eventId = data.getStringExtra("eventId")
        // With no event id there is no message to map the returning shared element to.
        if (eventId.isNullOrEmpty()) {
            return
        }

        // postponeEnterTransition only exists from Lollipop, so older devices skip it and only
        // prepare the shared element.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition()
        }
        messageListFragment?.prepareSharedElement(eventId)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code below is ignored unless the result is RESULT_OK.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            1 -> mRoomMediasSender.handleIntent(data)
            2 -> {
                val takephoto = mRoomMediaChooser.outputUri
                if (takephoto != null) {
                    mRoomMediasSender.sendItem(SharedDataItem(takephoto))
                    // Clear the captured URI once it is sent, so a later camera result cannot send
                    // the same photo again.
                    mRoomMediaChooser.outputUri = null
                } else {
                    // If the chooser has no output URI, fall back to the URI held in
                    // CapturedUriHolder, if there is one.
                    CapturedUriHolder.capturedUri?.let {
                        mRoomMediasSender.sendItem(SharedDataItem(it))
                        CapturedUriHolder.capturedUri = null
                    }
                }
            }
            3 -> {
                // The original-quality flag defaults to true when there is no result intent or the
                // extra is missing.
                val originalEnable = if (data != null) {
                    data.getBooleanExtra("extra_result_original_enable", true)
                } else {
                    true
                }
                // Below Android Q, Matisse can return several picked items. From Q on, only the
                // single URI in data.data is sent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val items = Matisse.obtainResult(data).mapTo(ArrayList()) {
                        SharedDataItem(it).apply {
                            this.originalEnable = originalEnable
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
                                    this.originalEnable = originalEnable
                                }
                            )
                        )
                    }
                }
            }
            5 -> {
                val location: LocationActivity.Location2 =
                    data?.getSerializableExtra("location") as? LocationActivity.Location2 ?: return
                val fragment = messageListFragment ?: return
                val sendService = fragment.messageSendService ?: return
                sendService.sendLocationMessage(location.name, location.address, location.latitude, location.longitude)
            }
            6 -> {
                val names: ArrayList<String>? = data?.getStringArrayListExtra("RESULT_NAME_LIST")
                val idList = data?.getStringArrayListExtra("RESULT_ID_LIST")!!
                mRemindHelper.insertMentions(names, idList)
            }
            7 -> {
                val list = obtainMatissePreviewResult(this, data) ?: return
                mRoomMediasSender.startSending(list.mapTo(ArrayList()) { SharedDataItem(it) })
            }
            8, 9 -> {
                val ids = data?.getStringArrayListExtra("RESULT_ID_LIST")
                // The current user is put at index 0 of the invitee list; if no id list came back,
                // ids stays null and is passed on as null. Request code 9 sets the first flag to
                // true and 8 sets it to false.
                ids?.add(0, mUserId)
                mCallHelper.startCallWithMembers(
                    requestCode == 9,
                    true,
                    listOf(mUserId),
                    ids
                )
            }
            10 -> {
                finish()
            }
            11 -> {
                val portfolioData =
                    data?.getParcelableExtra<PortfolioData>("EXTRA_PORTFOLIO") ?: return
                val list: List<InvestmentCollectionInfo> = portfolioData.list ?: return
                // One message is sent for each entry in the list. An absent list sends nothing.
                list.forEach {
                    messageListFragment?.messageSendService?.sendInvestmentCollectionMessage(it)
                }
            }
            12 -> {
                val jsonProducts = data?.getStringExtra("EXTRA_PRODUCTS")
                // Gson returns null for a null JSON string, so a missing extra ends the branch.
                val products = getGson().fromJson<List<ProductInfo>>(jsonProducts, object :
                    TypeToken<List<ProductInfo>>() {}.type) ?: return
                products.forEach {
                    messageListFragment?.messageSendService?.sendProductMessage(getString(R.string.product_recommend_body), it)
                }
            }
            13 -> {
                data ?: return
                // Clear the input first so the channel mention is not mixed with a draft that is
                // still in the box.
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
            14 -> {
                data ?: return
                val businessCardInfo = BusinessCardInfo().apply {
                    // Only the first selected user is turned into a business card.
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

    override fun onBackPressed() {
        val fragment = messageListFragment
        // A null fragment or adapter counts as "no more to load", so the activity closes.
        // Otherwise the first back press only stops the load-more state.
        if (fragment == null || fragment.messageAdapter?.hasMore() != true) {
            super.onBackPressed()
        } else {
            messageListFragment?.messageAdapter?.setLoadingMore(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideSoftInput(this)
        setContentView(R.layout.activity_room)

        // Stop before any view or helper setup, because the lateinit session and room fields are
        // only usable after this succeeds.
        if (!initSessionAndRoom()) {
            Toast.makeText(this, "房间不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        initViews()
        showCustServiceCard()
        setupHelpers()
        setupKeyboard()
        setupAssistView()
        setupMessageFragment()
        initMediasSender(savedInstanceState)
        showNewMessageBar()

        // The room event listener is registered only after the views, helpers and message fragment
        // are set up.
        mRoom.addEventListener(eventListener)

        if (intent?.getBooleanExtra("isAutoKeyPopUp", false) == true) {
            w.a.e.a.a(mEditText)
        }

        // Quick reply, mentions, sensitive words, question categories and account-data listening
        // are only set up when the Swan feature is on.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan) {
            // 快捷回复
            setupQuickReply()

            // init mention helper
            setupMentionHelper()

            SensitiveWordUtils.init(ServiceFactory.getInstance().options.appType)

            // 显示问题分类弹框
            showQuestionCategories()

            // 监听UserAccountData
            ServiceFactory.getInstance().sessionManager.currentSession?.apply {
                dataHandler?.addOnAccountDataChangeListener(accountDataListener)
            }
        }

        // finishSetup runs last, after every conditional step above.
        finishSetup()
    }

}

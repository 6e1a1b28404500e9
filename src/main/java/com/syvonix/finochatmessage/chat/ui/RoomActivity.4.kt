package com.syvonix.finochatmessage.chat.ui

import android.Manifest
import android.annotation.SuppressLint
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.core.app.SharedElementCallback
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.hasMarkdownNode
import com.syvonix.finochat.components.utils.markwon
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.eventbus.WaterMarkEvent
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.roomTopicProperty
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.repository.stock.StockManager
import com.syvonix.finochat.router.StaticUrls
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.WatermarkUtil
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.capture.ReadMarkerManager
import com.syvonix.finochatmessage.capture.RoomMediasSender
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitFrameBase
import com.syvonix.finochatmessage.convo.adapter.AssistAdapter
import com.syvonix.finochatmessage.model.convo.linear.ConvLinearLayout
import com.syvonix.finochatmessage.model.convo.linear.LinearLayoutParams
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finochatmessage.model.convo.models.LayoutDisplay
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget
import com.syvonix.finochatmessage.model.convo.widget.Widget
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finowalletapi.WalletService
import com.syvonix.utility.views.WatermarkView
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import sj.keyboard.widget.EmoticonsEditText

class RoomActivity : BaseActivity(),
        MessageListFragment.ScrollCallback,
        MessageListFragment.TimelineEventListener,
        MessageListFragment.LoadingListener,
        EditTextProvider {

    private lateinit var mRoomId: String
    private var eventId: String? = null
    private lateinit var mRoom: Room
    private lateinit var mSession: MXSession
    private var messageListFragment: MessageListFragment? = null
    private lateinit var mRoomMediasSender: RoomMediasSender
    private var mAssistHelper: ReadMarkerManager? = null

    private var pendingRow: MessageRow? = null

    private var dispatchFlag: Boolean? = null

    private var isDirectChat: Boolean = false

    private var firstVisibleRow = -1

    private var lastEvent: Event? = null

    private var historyLoaded: Boolean = false

    private var hasUnread: Boolean = false

    private var isAtBottom: Boolean = true

    private var loadingBottom = false

    private var loadingTop = false

    private var mMenuItem: MenuItem? = null

    private lateinit var mUserId: String

    private lateinit var screenshotObserver: MessageStateListener

    /**
     * Computed once, on first read, and mirrored into dispatchFlag. Until then dispatchFlag stays
     * null. mUserId must be initialised before the first read.
     */
    private val isFromDispatch by lazy {
        val isFrom = mUserId.startsWith("supreme")
        dispatchFlag = isFrom
        isFrom
    }

    private fun fromDispatch() = isFromDispatch

    private lateinit var mEditText: EmoticonsEditText
    private var assistAdapter: AssistAdapter? = null

    private lateinit var mWatermark: WatermarkView
    private var portraitFrame: PortraitFrameBase? = null

    private val eventListener = RoomEventListener()

    private lateinit var progressBars: Array<ProgressBar?>

    private fun setupWatermark() {
        val r = Regex("@(.*):.*")
        // The greedy ".*" runs to the last colon, so "@ab:c:d" gives "ab:c". An id that does not
        // match falls back to the fixed placeholder text.
        val userName = r.find(mUserId)?.groupValues?.get(1) ?: "用户ID"
        val name = mSession.myUser?.displayname
        mWatermark = WatermarkView(this)
        mWatermark.setWatermark(WatermarkUtil.watermarkUsername(name ?: userName))
        mWatermark.setDescription(WatermarkUtil.watermarkCompanyName())

        // A secret room follows only its own enable_watermark flag and skips both the app config
        // and updateWatermark.
        if (mRoom.state.is_secret) {
            mWatermark.visibility = if (mRoom.state.enable_watermark) View.VISIBLE else View.GONE
            return
        }

        if (!ServiceFactory.getInstance().options.appConfig.watermark.watermark) {
            mWatermark.visibility = View.GONE
            return
        } else {
            if (ServiceFactory.getInstance().options.appConfig.watermark.watermarkChangeable) {
                // Hidden at first; only a WaterMarkEvent makes it visible.
                mWatermark.visibility = View.GONE
                // the watermark is toggled by WaterMarkEvent until the activity is destroyed
                m.r.a.i.a.a(RxBus.asObservable()
                        .filter { it is WaterMarkEvent }
                        .cast(WaterMarkEvent::class.java), this, m.r.a.f.a.DESTROY)
                        .subscribe { event ->
                            mWatermark.visibility = if (event.visible) View.VISIBLE else View.GONE
                            // Each toggle posts a room notice such as name + "开启了" + the watermark
                            // label.
                            messageListFragment?.getMessageSendService()?.sendRoomNotice("${mSession.myUser?.displayname
                                    ?: userName}${if (event.visible) "开启了" else "关闭了"}${getString(R.string.fc_watermark_background)}")
                        }
            } else {
                mWatermark.visibility = View.VISIBLE
                return
            }
        }

        // Reached only in the changeable branch. The other branches return before the topic is
        // applied.
        updateWatermark(mRoom.state.topic)
    }

    @SuppressLint("CheckResult")
    private fun initiateEvaluate() {
        Log.d("RoomActivity", "initiateEvaluate :topic{${mRoom.topic}}")
        // orderId and staffId are passed as null when the topic has no custService.
        m.a.a.a.d.a.b().a(ConsultService::class.java).initiateEvaluate(this, mRoom.roomTopicProperty.custService?.orderId, mRoomId, mRoom.roomTopicProperty.custService?.staffId, null, null) { success ->
            Log.e("RoomActivity", "发起评价" + success)
            // Statistics are recorded only for a successful evaluation request.
            if (success) {
                StatisticsManager.onEvent(success = "done", name = "msg_room_requireestimate",
                        "id" to mRoomId)
            }
        }
    }

    private fun requestLocation() {
        // Three gates in order: the location menu flag, the retail app type, then a custService
        // type of "dispatch".
        if (!ServiceFactory.getInstance().options.appConfig.roomMenu.location) return
        if (ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
            if (mRoom.roomTopicProperty.custService?.type == "dispatch") {
                val l = {
                    val amap = AMapLocationClient(this)
                    try {
                        val option = AMapLocationClientOption()
                        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
                        amap.setLocationOption(option)
                        amap.setLocationListener { }
                        amap.c()
                    } catch (e: Exception) {
                        Log.e("RoomActivity", "locate()", e)
                    }
                    Unit
                }
                checkPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                        l, denyHandler = { })
            }
        }
    }

    private fun setupSharedElementCallback() {
        setExitSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(names: List<String>?, sharedElements: MutableMap<String, View>?) {
                // The default mapping runs first, then the fragment adds its own shared elements.
                super.onMapSharedElements(names, sharedElements)
                messageListFragment?.addSharedElement(names, sharedElements)
            }
        })
    }

    /**
     * Does anything only when an event id is pending. Clearing the field and the intent extra
     * makes a second call a no-op.
     */
    private fun replaceMessageFragment() {
        if (null != eventId) {
            eventId = null
            intent.removeExtra("eventId")

            // replace the messages fragment
            val oldMessageListFragment = messageListFragment
            // eventId was cleared above, so the new fragment is always created with a null
            // eventId.
            messageListFragment = MessageListFragment.factory.newInstance(mUserId,
                    mRoomId,
                    R.layout.fragment_message_list,
                    eventId)

            // Both helpers are pointed at the new fragment before the old one leaves the
            // transaction.
            if (null != mAssistHelper) {
                mAssistHelper!!.setMessageListFragment(messageListFragment!!)
            }

            mRoomMediasSender.setMessageListFragment(messageListFragment)

            val fragmentTransaction = supportFragmentManager.a()
            // Requires an existing fragment; the !! throws if none was ever attached.
            fragmentTransaction.d(oldMessageListFragment!!)
            fragmentTransaction.a(R.id.anchor_fragment_messages, messageListFragment!!, "TAG_MESSAGES_LIST_FRAGMENT")
            fragmentTransaction.a()
        }
    }

    private fun sendRedPacket() {
        // Both !! calls throw if there is no current session.
        m.a.a.a.d.a.b().a(WalletService::class.java).sendPersonalRedPacket(this, mRoomId, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, RoomSummaryUtils.getOppositeFriendUserId(mRoom, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId))
    }

    /**
     * The body runs once, on first read. mEditText must be initialised by then.
     */
    val lazyTag by lazy {
        KeyboardUtil.attach(this, mEditText)
        KeyboardUtil.hideKeyboard(mEditText)
        mEditText.mList = assistAdapter
        Unit
    }

    private fun sendReadReceipt() {
        mRoom.sendReadReceipt(lastEvent, null)
    }

    private fun sendMarkdown() {
        val text = mEditText.text.toString()
        val root = markwon(this).a(text)
        sendMessage(text, null,
                if (root.hasMarkdownNode()) "markdown" else null)
        mEditText.setText("")
    }

    private fun sendStockMessage() {
        val text = mEditText.text.toString()
        // With no stocks found, the layout holds only the hypertext and the separator line.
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
                                // The first "$" is literal, so code "600000" and name "X" give
                                // "$600000 X".
                                title = "$${it.code} ${it.name}"
                                type = "item"
                                params = Widget.WidgetParams().apply {
                                    action = "href"
                                    // For example, stockDetail + "?code=600000&market=SH&staffId="
                                    // + mUserId. The values are inserted as they stand.
                                    href = String.format(StaticUrls.stockDetail +
                                            "?code=%s&market=%s&staffId=%s",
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

        // If there is no fragment or send service, nothing is sent, yet the input is still cleared
        // below.
        messageListFragment?.getMessageSendService()?.send(convoMessage, object : ApiCallback<Void?> {
            override fun onSuccess(info: Void?) {
                // For example, "600000 X,000001 Y": one "code name" pair per stock, comma-joined.
                val stockInfo = stocks.map {
                    "${it.code} ${it.name}"
                }.joinToString(",")
                StatisticsManager.onEvent(success = "done", name = "msg_room_stock",
                        "id" to mRoomId,
                        "content" to stockInfo)
            }

            override fun onNetworkError(e: Exception?) {
            }

            override fun onMatrixError(e: MatrixError?) {
            }

            override fun onUnexpectedError(e: Exception?) {
            }
        })
        // Cleared straight after the send call, whatever its outcome.
        mEditText.setText("")
    }
}

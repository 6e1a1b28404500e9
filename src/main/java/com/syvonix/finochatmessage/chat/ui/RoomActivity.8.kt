package com.syvonix.finochatmessage.chat.ui

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.capture.GlobalCommandHelper
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.capture.UrlPreviewHelper
import com.syvonix.finochatmessage.convo.adapter.AssistAdapter
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.keyboard.EmoticonsKeyBoard
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.DispatchState
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.views.WatermarkView
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message

class RoomActivity : BaseActivity(),
        MessageListFragment.ScrollCallback,
        MessageListFragment.TimelineEventListener,
        MessageListFragment.LoadingListener,
        EditTextProvider {

    // UI variables
    private lateinit var progressBars: Array<ProgressBar>
    private lateinit var conferenceCallView: VectorOngoingConferenceCallView


    private var messageListFragment: MessageListFragment? = null

    private lateinit var callHelper: RoomCallController

    private lateinit var mUrlHelper: UrlPreviewHelper

    private lateinit var mKeyBoard: EmoticonsKeyBoard

    private lateinit var mWatermark: WatermarkView

    private lateinit var assistAdapter: AssistAdapter

    private lateinit var mUserId: String
    private var eventId: String? = null
    private lateinit var mRoomId: String

    private lateinit var mSession: MXSession

    private lateinit var mRoom: Room

    private lateinit var mEventHandler: GlobalCommandHelper

    private fun setupMessageFragment() {
        // After recreation the fragment manager restores the list fragment under this tag, so it
        // is reused instead of adding a second copy.
        messageListFragment = supportFragmentManager.findFragmentByTag("TAG_MESSAGES_LIST_FRAGMENT") as? MessageListFragment
        // Index 1 puts the watermark above the container's first child and below any later
        // children.
        findViewById<RelativeLayout>(R.id.msg_container).addView(mWatermark, 1)
        if (messageListFragment == null) {
            messageListFragment = MessageListFragment.newInstance(mUserId, mRoomId, R.layout.fragment_message_list, eventId)
            supportFragmentManager.beginTransaction().add(R.id.anchor_fragment_messages, messageListFragment!!, "TAG_MESSAGES_LIST_FRAGMENT").commit()
        } else {
            // A reused fragment gets fresh arguments so it follows the current user, room and
            // event id.
            messageListFragment!!.arguments = MessageListFragment.createArguments(mUserId, mRoomId, R.layout.fragment_message_list, eventId)
        }
    }

    private fun setupNavArrow() {
        findViewById<ImageView>(R.id.ivPortraitNavArrow).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivPortraitNavArrow).rotation = 180f
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            // The target angle is read before the next line flips visibility: a visible card turns
            // the arrow to 0, a hidden card turns it to 180.
            findViewById<ImageView>(R.id.ivPortraitNavArrow).animate()
                    .rotation(if (findViewById<FrameLayout>(R.id.topInfoCard).visibility == View.VISIBLE) 0f else 180f)
                    .start()
            findViewById<FrameLayout>(R.id.topInfoCard).visibility = if (findViewById<FrameLayout>(R.id.topInfoCard).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    private fun showQuestionCategories() {
        // No category prompt while a dispatch is in progress.
        if (dispatchState == DispatchState.DISPATCHING) {
            return
        }
        val hideBottomLayout = {
            setInputBarVisible(true)
            findViewById<FrameLayout>(R.id.bottom_layout).visibility = View.GONE
            w.a.e.a.a(editText)
        }

        // Retail dispatch rooms without an assigned staff ask for a question category first
        val options = ServiceFactory.getInstance().options
        // The prompt shows only when all of these hold: retail app type, the topic's service type
        // is "dispatch", the topic has no staff id, and no current staff is assigned.
        if (options.appType == AppType.RETAIL.value && mRoom.getRoomTopicProperty()?.custService?.type == "dispatch" && mRoom.getRoomTopicProperty()?.custService?.staffId.isNullOrEmpty() && currentStaffId().isNullOrEmpty()) {
            // This is declared before the callbacks so they read it when they run. It is still
            // null until the query below returns, so an earlier dismiss adds nothing.
            var consultView: View? = null
            // The selection is shown as a local notice event whose id is the SELECTED state name.
            // The state and the chosen category are also stored on the current session's data
            // handler.
            val onSelected = { it: String ->
                val event = Event(Message().apply {
                    msgtype = "m.notice"
                    body = "你已选择: $it"
                }, mSession.myUserId, mRoomId).apply { eventId = DispatchState.SELECTED.name }
                messageListFragment?.messageAdapter?.selectRow(MessageRow(event, mRoom.state))
                ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.setSwanContent("dispatchState", DispatchState.SELECTED.name)
                ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.setSwanContent("questionType", it)
                editText.hint = getString(R.string.input_consult_question)
                hideBottomLayout()
            }

            // Zero means no action. Any other value puts the category view back in the bottom
            // layout and hides the input bar and the keyboard.
            val onDismissed = { op: Int ->
                if (op != 0) {
                    findViewById<FrameLayout>(R.id.bottom_layout).run {
                        consultView?.let {
                            addView(it)
                            animation = AnimationUtils.loadAnimation(this@RoomActivity, R.anim.up_in)
                            setInputBarVisible(false)
                            hideSoftInput(this@RoomActivity)
                        }
                    }
                }
            }
            consultView = ARouter.getInstance().navigation(ConsultService::class.java).queryQuestionCategories(this, onSelected, onDismissed)
        }
    }

    private fun setupQuickReply() {
        val config = ServiceFactory.getInstance().options.appConfig
        // Nothing is built when quick reply is turned off in the room menu config.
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
                StatisticsManager.onEvent("done", "msg_room_quickreplay", "id" to mRoomId, "content" to it)
            }
        }
        mKeyBoard.showFuncView(EmoticonsKeyBoard.FUNC_QUICK_REPLY, view)
        // Launches from an order open the quick-reply panel at once.
        if (intent.getBooleanExtra("isFromOrder", false)) {
            mKeyBoard.showFuncLayoutWithKey(EmoticonsKeyBoard.FUNC_QUICK_REPLY)
        }
    }
}

/*
 * Shows the work order passed in the intent, filling the detail rows differently for
 * leave-message, knowledge and consult orders, then lets the agent grab the order with the confirm
 * button. A grab request goes to orderApi. On success, leave-message and knowledge orders open
 * their reply screens, while other types poll every 200 ms until the assigned room can be entered
 * and then navigate into it. The success handler and the error alert's button both post a
 * WorkOrderEvent on RxBus. Subscriptions are collected in disposables and released in onDestroy,
 * and pendingDisposable tracks the poll.
 */
package com.syvonix.finocustomerservice.orders

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View

import androidx.core.view.isVisible

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.GrabOrderReq
import com.syvonix.finocustomerservice.model.OrderGroup
import com.syvonix.finocustomerservice.model.OrderType
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import com.syvonix.finocustomerservice.orders.knowledge.AnswerActivity
import com.syvonix.finocustomerservice.orders.leavemessage.ReplyMessageActivity
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

class OrderDetailActivity : BaseActivity() {

    /**
     * Falls back to GRAB when the extra is missing. It only chooses the confirm label, grab versus
     * immediate dispatch.
     */
    private val orderGroup: Int by lazy {
        intent.getIntExtra("orderGroup", OrderGroup.GRAB.value)
    }

    /**
     * Read lazily on first use in onCreate. Most uses dereference it directly, so the launching
     * screen must supply the "order" extra.
     */
    private val order by lazy {
        intent.getParcelableExtra<WorkOrder>("order")
    }

    /**
     * Holds the room poll. It is set only after a successful grab of an order that is neither a
     * leave-message nor a knowledge order, and the success handler checks it to decide whether to
     * finish at once.
     */
    var pendingDisposable: Disposable? = null

    /**
     * Disposes the poll first so no later ready tick navigates a second time. It opens the room
     * route with CLEAR_TOP, so an existing room activity in the task is brought forward with the
     * screens above it closed, and then closes this screen.
     */
    fun navToMessageActivity(roomId: String) {
        pendingDisposable?.dispose()
        ARouter
            .getInstance()
            .build("/finoroom/roomActivity")
            .withString("roomId", roomId)
            .withBoolean("isFromOrder", true)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        orderType.text = order.orderTypeName
        // The phone row is hidden when either the retail record or its phone is missing.
        phone.content = order?.retail?.phone ?: ""
        phone.visibility = if (order?.retail?.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
        custom_loc.content = order.city ?: ""
        custom_loc.visibility = if (order.city.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Each known order type fills its own set of rows. Any other type keeps the layout
        // defaults, apart from the shared rows set above.
        when (order.orderTypeId) {
            OrderType.LEAVE_MSG.value -> {
                tv_order_content_title.text = getString(R.string.leave_message_content)
                tv_order_content.text = order.question
                customName.text = order.retail?.name
                customType.visibility =
                        if (order.retail?.retailTypeName.isNullOrEmpty()) View.GONE else View.VISIBLE
                customType.text = order.retail?.retailTypeName
                order_number.content = order.orderId
                create_date.content = DateUtils.formatDateTime(
                    this,
                    order.createTime,
                    DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
                )
                email.content = order.retail?.email ?: ""
                email.visibility =
                        if (order.retail?.email.isNullOrEmpty()) View.GONE else View.VISIBLE
                tv_order_topic_title.visibility =
                        if (order.topic.isNullOrEmpty()) View.GONE else View.VISIBLE
                tv_order_topic.visibility =
                        if (order.topic.isNullOrEmpty()) View.GONE else View.VISIBLE
                tv_order_topic.text = order.topic
                replyWay.visibility =
                        if (order.howToReply.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Maps the reply-channel code to its display label. Any other value, including
                // null, gets the fallback label, but a null or empty code has already hidden the
                // row.
                replyWay.content = when (order.howToReply) {
                    "mobile" -> "电话回复"
                    "sms" -> "短信回复"
                    "im" -> "在线回复"
                    "email" -> "邮件回复"
                    else -> "无需回复"
                }
                questionType.text = order.questionType
                questionType.visibility =
                        if (order.questionType.isNullOrEmpty()) View.GONE else View.VISIBLE

                // For ETC orders the phone moves to its own masked row with a dial icon, and the
                // plain phone row is hidden.
                if (order.channelName == "ETC") {
                    confirmOrder.text = "回复"
                    val phone = order?.retail?.phone
                    if (!phone.isNullOrEmpty()) {
                        // Masks indices 3 to 6. For example, "13812345678" becomes "138****5678".
                        // A shorter number masks only the indices it has, so "12345" becomes
                        // "123**".
                        val phoneHidden =
                            (phone.mapIndexed { index, c -> if (index in 3..6) "*" else c.toString() })
                                .joinToString("")
                        rl_etc_phone.visibility = View.VISIBLE
                        tv_phone.text = phoneHidden
                        this.phone.visibility = View.GONE

                        // ACTION_DIAL only opens the dialer with the number filled in. The
                        // trackGuestbook call's result and errors are ignored, and its
                        // subscription is tied to onDestroyDisposer.
                        iv_phone.setOnClickListener {
                            val intent = Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:${phone}")
                            )
                            startActivity(intent)
                            val disposable =
                                orderApi.trackGuestbook(order.orderId).asyncIO()
                                    .subscribe(NoOpAction, NoOpErrorConsumer)
                            onDestroyDisposer.add(disposable)
                        }
                    }

                } else {
                    confirmOrder.text =
                        getString(if (orderGroup == OrderGroup.GRAB.value) R.string.grad_order else R.string.dispatch_order_immediate)
                }
                // Leave-message orders have no source or department rows.
                listOf(custom_source, custom_department).forEach { it.visibility = View.GONE }
            }
            OrderType.KNOWLEDGE.value -> {
                tv_order_content_title.text = getString(R.string.question)
                tv_order_content.text = order.question
                confirmOrder.text = getString(R.string.knowledge_reply)
                order_number.content = order.orderId
                create_date.content = DateUtils.formatDateTime(
                    this,
                    order.createTime,
                    DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
                )
                // Knowledge orders show only the question, the order number and the date, so the
                // customer block and the other info rows are hidden.
                listOf(
                    rl_customer,
                    custom_source,
                    custom_department,
                    email
                ).forEach { it.visibility = View.GONE }
            }
            OrderType.CONSULT.value -> {
                tv_order_content_title.text = getString(R.string.consult_content_title)
                customName.text = order.retail?.name
                customType.visibility =
                        if (order.retail?.retailTypeName.isNullOrEmpty()) View.GONE else View.VISIBLE
                customType.text = order.retail?.retailTypeName
                questionType.text = order.questionType

                questionType.visibility =
                        if (order.questionType.isNullOrEmpty()) View.GONE else View.VISIBLE
                // For consult orders the question holds a message as JSON. Media types show a
                // placeholder string; for example, an image message shows image_msg. Text and
                // unknown types show the message body.
                val msg = JsonUtils.toMessage(Gson().fromJson(order.question, JsonElement::class.java))
                tv_order_content.text = when (msg.msgtype) {
                    Message.MSGTYPE_VIDEO -> R.string.video_msg
                    Message.MSGTYPE_IMAGE -> R.string.image_msg
                    Message.MSGTYPE_AUDIO -> R.string.audio_message
                    Message.MSGTYPE_LOCATION -> R.string.location_msg
                    Message.MSGTYPE_FILE -> R.string.file_msg
                    else -> null
                }.let { id ->
                    if (msg.msgtype != null && id != null) {
                        getString(id)
                    } else {
                        msg.body
                    }
                }
                // Visibility is decided from the content just assigned, so both null and empty
                // hide the row. The same holds for the department row below.
                custom_source.content = order.retail?.retailFrom
                custom_source.visibility =
                        if (custom_source.content.isNullOrEmpty()) View.GONE else View.VISIBLE
                custom_department.content = order.retail?.salesDepartment
                custom_department.visibility =
                        if (custom_department.content.isNullOrEmpty()) View.GONE else View.VISIBLE

                order_number.content = order.orderId
                create_date.content = DateUtils.formatDateTime(
                    this,
                    order.createTime,
                    DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
                )
                confirmOrder.text =
                    getString(if (orderGroup == OrderGroup.GRAB.value) R.string.grad_order else R.string.dispatch_order_immediate)
                listOf(email).forEach { it.visibility = View.GONE }
            }
            else -> {

            }
        }

        //最后一条cell没有分割线
        listOf(custom_source, custom_loc, custom_department, email, phone)
            .lastOrNull { it.isVisible }?.setShowDivider(false)
        // The order-number group follows the same rule: whichever of its two rows is the last
        // visible one drops its divider.
        listOf(order_number, create_date)
            .lastOrNull { it.isVisible }?.setShowDivider(false)

        // Each confirm emission creates a loading dialog, records a per-type click statistic, and
        // then sends the grab request.
        val grabOrderDisp =
            confirmOrder.noMoreClick()
                .subscribe {
                    val dialog = loadingDialog()
                    when (order.orderTypeId) {
                        OrderType.CONSULT.value -> {
                            StatisticsManager.onEvent(
                                "click",
                                "work_order_rush_advisory",
                                "id" to order.orderId
                            )
                        }
                        OrderType.KNOWLEDGE.value -> {
                            StatisticsManager.onEvent(
                                "click",
                                "work_order_rush_knowledge",
                                "id" to order.orderId
                            )
                        }
                        OrderType.LEAVE_MSG.value -> {
                            StatisticsManager.onEvent(
                                "click",
                                "work_order_rush_guestbook",
                                "id" to order.orderId
                            )
                        }
                    }

                    // Requires a current session, since the user id and access token are read from
                    // it. The order id is passed twice: inside the request body and as a separate
                    // argument.
                    orderApi.grabOrder(
                        GrabOrderReq(
                            order.orderId,
                            ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                            ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.accessToken
                        ), order.orderId
                    ).asyncIO()
                        .onLoading {
                            // While the request is in flight the dialog shows and the button is
                            // disabled, so the same order cannot be sent again meanwhile.
                            dialog.toggleVisibility(it)
                            confirmOrder.isEnabled = !it
                        }
                        .onError {
                            // The failure alert uses the error text as its title. Its confirm
                            // button still posts the event and closes the screen.
                            alert {
                                title = it.error
                                positiveButton(getString(R.string.sure)) {
                                    RxBus.post(WorkOrderEvent(order))
                                    finish()
                                }
                            }.show()
                        }
                        .subscribe({ rsp ->
                            if (rsp.result) {
                                // rsp.result true means the grab succeeded. The next screen
                                // depends on the order type.
                                toast(getString(R.string.swan_grab_order_ok))
                                when (order.orderTypeId) {
                                    OrderType.LEAVE_MSG.value -> {
                                        //留言
                                        startActivity<ReplyMessageActivity>("order" to order)
                                    }

                                    OrderType.KNOWLEDGE.value -> {
                                        startActivity<AnswerActivity>(
                                            "order" to order,
                                            "showAlert" to true
                                        )
                                    }

                                    else -> {
                                        // A separate dialog covers the poll. It runs at most 100
                                        // ticks of 200 ms, about 20 seconds. Only ticks where the
                                        // room is ready pass the filter. If none pass before the
                                        // hundredth tick, completion closes the screen without
                                        // navigating.
                                        val dialog = loadingDialog()
                                        // Poll every 200 ms, at most 100 times, until the room can be entered
                                        pendingDisposable = Observable
                                            .interval(200L, TimeUnit.MILLISECONDS)
                                            .take(100)
                                            .asyncIO()
                                            .onLoading(LoadingToggle(dialog))
                                            .filter(RoomReadyPredicate(rsp))
                                            .doOnComplete { finish() }
                                            .subscribe({
                                                // The first ready tick navigates, and the navigation
                                                // disposes the poll, so later ticks never arrive.
                                                Log.e("OrderFragment", "轮询${it}次")
                                                navToMessageActivity(rsp.roomId)
                                                dialog.toggleVisibility(false)
                                            })
                                        // Adding the poll to disposables stops it if the screen is
                                        // destroyed first.
                                        pendingDisposable?.let { disposable ->
                                            disposables.add(disposable)
                                        }
                                    }
                                }

                            } else {
                                // A rejected grab only shows the server's error text. The event is
                                // still posted and the screen closes below.
                                toast(rsp.error)
                            }
                            RxBus.post(WorkOrderEvent(order))
                            // Without a poll the screen closes now. With a poll, navigation or the
                            // poll's completion closes it instead.
                            if (pendingDisposable == null) finish()
                        }, ErrorLogger)
                }

        // The click subscription lives until onDestroy.
        disposables.add(grabOrderDisp)
    }

    /**
     * It is initialized at construction, before onCreate runs, so onCreate can add to it even
     * though it is declared later.
     */
    val disposables = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        // Stops the click handling, any request in flight and any running poll.
        disposables.dispose()
    }
}

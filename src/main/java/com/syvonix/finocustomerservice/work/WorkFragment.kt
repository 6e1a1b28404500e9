/*
 * Shows the work screen: it loads the current worker with an unread summary, draws a grab-order
 * card for the first pending order, and fills several function grids whose entries depend on
 * server feature switches and worker flags. Control runs from refreshData to
 * workViewModel.loadWorker, then to the workerResource observer, which calls updateOrderCard and
 * configureFunctions. configureFunctions fetches the switches, stores them in keySwitch and only
 * then calls updateBadgeCounts, which reads keySwitch. Pull-to-refresh, four RxBus event types and
 * the "notice" notification observer all lead back to refreshData.
 */
package com.syvonix.finocustomerservice.work

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.canEnter
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.INotificationManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.mine.EmployeeViewModel
import com.syvonix.finocustomerservice.model.*
import com.syvonix.finocustomerservice.orders.OrderDetailActivity
import com.syvonix.finocustomerservice.util.setVisible
import com.syvonix.finocustomerservice.work.viewmodel.FunctionViewModel
import com.syvonix.finocustomerservice.work.viewmodel.WorkViewModel
import com.syvonix.utility.utils.attrColor
import com.google.gson.Gson
import com.google.gson.JsonElement
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.item_common_function.view.*
import kotlinx.android.synthetic.main.work_fragment.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Registered under this ARouter path so it can be built by path; the optional boolean argument
 * "more" turns on the common-functions strip.
 */
@Route(path = "/finocustomerservice/workFragment")
class WorkFragment : BaseFragment() {

    /**
     * Both view models come from ViewModelProviders scoped to this fragment; after a grab attempt,
     * both are reloaded so the card and the employee data follow the order's new state.
     */
    private val workViewModel: WorkViewModel by lazy {
        ViewModelProviders.of(this).get(WorkViewModel::class.java)
    }
    private val employeeViewModel: EmployeeViewModel by lazy {
        ViewModelProviders.of(this).get(EmployeeViewModel::class.java)
    }
    /**
     * Built directly instead of through a provider, so this instance belongs to this fragment
     * object alone and is created on first use.
     */
    private val functionViewModel: FunctionViewModel by lazy {
        FunctionViewModel(WorkRepository())
    }
    /**
     * Read once; false when there are no arguments or the key is absent, which leaves the common
     * strip hidden.
     */
    private val isMore by lazy {
        arguments?.getBoolean("more") ?: false
    }

    /**
     * Holds only the room-polling subscription and is disposed in onDestroy; the other
     * subscriptions go to onDestroyDisposer.
     */
    private val disposables = CompositeDisposable()

    /**
     * Kept so openRoom can stop the polling stream once navigation starts, which stops later ticks
     * from opening the room again.
     */
    private var roomDisposable: Disposable? = null
    /**
     * Last worker from a successful load; the grid click handlers read this field at click time,
     * so they use the newest worker and not the one present when the grids were filled.
     */
    private var worker: Worker? = null
    /**
     * Switches from the last appSwitch response; null until the first response, and
     * updateBadgeCounts then yields zero notice and clue counts.
     */
    private var keySwitch: KeySwitch? = null
    /**
     * Kept so onDestroyView can unregister the same instance it registered.
     */
    private var noticeObserver: INotificationManager.Observer? = null

    /**
     * Formats a millisecond timestamp in the device's default zone as month-day and hour:minute
     * with no year, for example a time on 7 March at 14:05 gives "03-07 14:05"; a new formatter is
     * built on each call.
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatTime(timestamp: Long): String {
        val dateFormat = SimpleDateFormat("MM-dd HH:mm")
        return dateFormat.format(Date(timestamp))
    }

    /**
     * Zone gating needs zoneStatus equal to exactly 1, and content gating needs
     * contentDispatchPermission equal to exactly 1; any other value, including 0 or 2, disables
     * the items that depend on them.
     */
    private fun configureFunctions(worker: Worker, summary: UnReadSummary) {
        val zone = worker.zoneStatus == 1
        val isExperience = worker.isExperience
        val contentPermission = worker.contentDispatchPermission == 1
        val roles = worker.permissionRoles.map { it.createProductPermission }.toMutableList()
        var isBrower = false
        if (roles.isNotEmpty()) {
            for (role in roles) {
                if (role > 0) {
                    isBrower = true
                    break
                }
            }
        }
        // A fresh switch request is made on every call, so each refresh rebuilds every grid from
        // the current switches and not from the cached keySwitch.
        onDestroyDisposer.add(
            orderApi.appSwitch().asyncIO().map { it.feature }
                .subscribe({
                    // The response can arrive after the fragment is detached; without this guard,
                    // the view and context accesses below would fail.
                    if (!isAdded) return@subscribe
                    keySwitch = it

                    // Each group starts with all of its candidates and then drops the ones the
                    // switches deny; mutableSetOf keeps insertion order, so grid order follows
                    // this listing, and adding an element already present does not move it.
                    val styleOfficeIds = mutableSetOf(
                        orderItem,
                        backLogItem,
                        noticeItem,
                        signInItem,
                        knowledgeItem,
                        fileItem,
                        publicNetDishItem,
                        contactItem,
                        newBieItem,
                        kunlunSectItem
                    )
                    // ids of the functions that are not available
                    val ids = mutableSetOf<String>()
                    // Only a removal branch exists for newBieItem, and no later step adds it back,
                    // so for this business type it is always hidden, whatever the switches say.
                    if (ServiceFactory.getInstance().options.swan.businessType == "TAMP") {
                        styleOfficeIds.remove(newBieItem)
                        ids.add(newBieItem.id)
                    }
                    // The add and remove pairs keep each item either in its group or recorded in
                    // ids; the sign-in item needs the work-circle switch and a worker who is not
                    // in experience mode.
                    if (it.isWorkCircle && !isExperience) {
                        styleOfficeIds.add(signInItem)
                        ids.remove(signInItem.id)
                    } else {
                        styleOfficeIds.remove(signInItem)
                        ids.add(signInItem.id)
                    }
                    if (!it.isKnowledgeBase) {
                        styleOfficeIds.remove(knowledgeItem)
                        ids.add(knowledgeItem.id)
                    } else {
                        styleOfficeIds.add(knowledgeItem)
                        ids.remove(knowledgeItem.id)
                    }
                    if (!isExperience && it.isFan) {
                        styleOfficeIds.add(noticeItem)
                        ids.remove(noticeItem.id)
                    } else {
                        styleOfficeIds.remove(noticeItem)
                        ids.add(noticeItem.id)
                    }
                    if (!it.isNetdisk) {
                        styleOfficeIds.remove(fileItem)
                        ids.add(fileItem.id)
                    } else {
                        styleOfficeIds.add(fileItem)
                        ids.remove(fileItem.id)
                    }
                    if (!it.isShareDisk) {
                        styleOfficeIds.remove(publicNetDishItem)
                        ids.add(publicNetDishItem.id)
                    } else {
                        styleOfficeIds.add(publicNetDishItem)
                        ids.remove(publicNetDishItem.id)
                    }
                    // There is no add branch here; when the switch is on, the item simply stays
                    // from the initial set.
                    if (!it.isKunLunSect) {
                        styleOfficeIds.remove(kunlunSectItem)
                        ids.add(kunlunSectItem.id)
                    }


                    // The content item needs all three conditions: the switch, the dispatch
                    // permission equal to 1, and a worker who is not in experience mode.
                    val dispatchManageIds = mutableSetOf(
                        contentItem
                    )
                    if (it.isContentDispatch && contentPermission && !isExperience) {
                        dispatchManageIds.add(contentItem)
                        ids.remove(contentItem.id)
                    } else {
                        dispatchManageIds.remove(contentItem)
                        ids.add(contentItem.id)
                    }

                    val studioManageIds = mutableSetOf(
                        studioItem,
                        studioTemplateItem
                    )
                    if (!it.isStudio) {
                        studioManageIds.remove(studioItem)
                        ids.add(studioItem.id)
                    } else {
                        studioManageIds.add(studioItem)
                        ids.remove(studioItem.id)
                    }
                    if (!it.isStudioTemplate) {
                        studioManageIds.remove(studioTemplateItem)
                        ids.add(studioTemplateItem.id)
                    } else {
                        studioManageIds.add(studioTemplateItem)
                        ids.remove(studioTemplateItem.id)
                    }
                    // Every clue item needs both its own switch and zoneStatus equal to 1; for
                    // example, with isViewHistory on but zoneStatus 0, historyItem is removed and
                    // its id is recorded as lacking.
                    val clueManageIds = mutableSetOf(
                        historyItem,
                        dataItem,
                        visitorItem,
                        dispatchItem,
                        radarItem
                    )
                    if (it.isViewHistory && zone) {
                        clueManageIds.add(historyItem)
                        ids.remove(historyItem.id)
                    } else {
                        clueManageIds.remove(historyItem)
                        ids.add(historyItem.id)
                    }
                    if (it.isDataOverview && zone) {
                        clueManageIds.add(dataItem)
                        ids.remove(dataItem.id)
                    } else {
                        clueManageIds.remove(dataItem)
                        ids.add(dataItem.id)
                    }
                    if (it.isVisitorList && zone) {
                        clueManageIds.add(visitorItem)
                        ids.remove(visitorItem.id)
                    } else {
                        clueManageIds.remove(visitorItem)
                        ids.add(visitorItem.id)
                    }
                    if (it.isShareTrace && zone) {
                        clueManageIds.add(dispatchItem)
                        ids.remove(dispatchItem.id)
                    } else {
                        clueManageIds.remove(dispatchItem)
                        ids.add(dispatchItem.id)
                    }
                    if (it.isFissionRadar && zone) {
                        clueManageIds.add(radarItem)
                        ids.remove(radarItem.id)
                    } else {
                        clueManageIds.remove(radarItem)
                        ids.add(radarItem.id)
                    }

                    // The invite, proposal, online-staff and receipt items depend only on their
                    // switches, while the poster and forward items also need zoneStatus equal to
                    // 1.
                    val marketManageIds = mutableSetOf(
                        inviteBuy,
                        inviteOpenAccount,
                        inviteEvaluate,
                        posterItem,
                        transmitItem,
                        proposalItem,
                        onlineAddStaffItem,
                        receiptPolicyItem
                    )
                    if (!it.isInviteOpenAccount) {
                        marketManageIds.remove(inviteOpenAccount)
                        ids.add(inviteOpenAccount.id)
                    }
                    if (!it.isInviteBuy) {
                        marketManageIds.remove(inviteBuy)
                        ids.add(inviteBuy.id)
                    }
                    if (!it.isInviteEvaluate) {
                        marketManageIds.remove(inviteEvaluate)
                        ids.add(inviteEvaluate.id)
                    }
                    if (it.isMarketPoster && zone) {
                        marketManageIds.add(posterItem)
                        ids.remove(posterItem.id)
                    } else {
                        marketManageIds.remove(posterItem)
                        ids.add(posterItem.id)
                    }
                    if (it.isForwardAssist && zone) {
                        marketManageIds.add(transmitItem)
                        ids.remove(transmitItem.id)
                    } else {
                        marketManageIds.remove(transmitItem)
                        ids.add(transmitItem.id)
                    }
                    if (!it.isProposalPlan) {
                        marketManageIds.remove(proposalItem)
                        ids.add(proposalItem.id)
                    }
                    if (!it.isOnlineStaffs) {
                        marketManageIds.remove(onlineAddStaffItem)
                        ids.add(onlineAddStaffItem.id)
                    }
                    if (!it.isReceiptPolicy) {
                        marketManageIds.remove(receiptPolicyItem)
                        ids.add(receiptPolicyItem.id)
                    }

                    val teamVirtualIds = mutableSetOf(
                        teamItem
                    )
                    // Removed unconditionally, so the virtual-team grid always receives an empty
                    // list and teamItem.id is always in ids.
                    teamVirtualIds.remove(teamItem)
                    ids.add(teamItem.id)

                    // These two items end up in the fgv_marketing_management grid below; each one
                    // needs its switch and zoneStatus equal to 1.
                    val vipIds = mutableSetOf(
                        vipItem,
                        clueItem
                    )
                    if (it.isExclusivePoster && zone) {
                        vipIds.add(vipItem)
                        ids.remove(vipItem.id)
                    } else {
                        vipIds.remove(vipItem)
                        ids.add(vipItem.id)
                    }
                    if (it.isMyClue && zone) {
                        vipIds.add(clueItem)
                        ids.remove(clueItem.id)
                    } else {
                        vipIds.remove(clueItem)
                        ids.add(clueItem.id)
                    }


                    // The lacking ids are handed to functionViewModel first; the favorites are
                    // then read and posted as UpdateCommon, which the subscriber in
                    // setupCommonFunctions turns into the common strip.
                    functionViewModel.saveLacks(ids)
                    RxBus.post(UpdateCommon(functionViewModel.getFavoriteFunctions().toList()))
                    // Runs after keySwitch was assigned above, so the notice and clue badges use
                    // this response's switches; the badge counts are set on the item objects
                    // before those items are handed to the grids.
                    updateBadgeCounts(worker, summary)

                    fgv_office.items = styleOfficeIds.toList()
                    // Each grid sends a selected item to respond together with the current context
                    // and the worker field as it is at click time.
                    fgv_office.onFunctionSelect = {
                        respond(context!!, it, this@WorkFragment.worker)
                    }
                    fgv_marketing_management.items = vipIds.toList()
                    fgv_marketing_management.onFunctionSelect = { item -> respond(context!!, item, this@WorkFragment.worker) }
                    fgv_dispatch_management.items = dispatchManageIds.toList()
                    fgv_dispatch_management.onFunctionSelect = { item -> respond(context!!, item, this@WorkFragment.worker) }
                    fgv_studio_management.items = studioManageIds.toList()
                    fgv_studio_management.onFunctionSelect = { item -> respond(context!!, item, this@WorkFragment.worker) }
                    fgv_marketing_clue.items = clueManageIds.toList()
                    fgv_marketing_clue.onFunctionSelect = { item -> respond(context!!, item, this@WorkFragment.worker) }
                    fgv_marketing_tool.items = marketManageIds.toList()
                    fgv_marketing_tool.onFunctionSelect = { item -> respond(context!!, item, this@WorkFragment.worker) }
                    fgv_virtual_team.items = teamVirtualIds.toList()
                    fgv_virtual_team.onFunctionSelect = { item -> respond(context!!, item, this@WorkFragment.worker) }
                    // The refresh indicator is cleared on both the success and error paths; the
                    // safe call tolerates a view that is already gone.
                    swipe?.isRefreshing = false
                }, {
                    // On failure the grids keep whatever they showed before.
                    Log.e("WorkFragment", "configSwitch", it)
                    swipe?.isRefreshing = false
                })
        )
    }

    /**
     * Disposing first ends the polling stream, so the first enterable tick is the only one that
     * navigates; the room opens with CLEAR_TOP and is marked as coming from an order.
     */
    private fun openRoom(roomId: String) {
        roomDisposable?.dispose()
        ARouter
            .getInstance()
            .build("/finoroom/roomActivity")
            .apply {
                withString("roomId", roomId)
                withBoolean("isFromOrder", true)
                withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }.navigation(context)
    }

    /**
     * Both flags are read from the "ext" preferences and default to true when never set.
     */
    private fun updateBadgeCounts(worker: Worker, summary: UnReadSummary) {
        val grabNotice = ServiceFactory.getInstance().sessionManager
            .applicationContext
            .getSharedPreferences("ext", Context.MODE_PRIVATE)
            .getBoolean("grabNotice", true)
        // The rush count is shown only when grab notices are on and the worker is online; for
        // example, rush 3 with an online worker and no stored flag gives 3, while an offline
        // worker gives 0.
        val orderCount =
            if (grabNotice && worker.online) summary.workorder.rush else 0

        val dispatchNotice = ServiceFactory.getInstance().sessionManager
            .applicationContext
            .getSharedPreferences("ext", Context.MODE_PRIVATE)
            .getBoolean("dispatchNotice", true)
        // Same rule as the order count, with the delivery count and the dispatchNotice flag.
        val backlogCount =
            if (dispatchNotice && worker.online) summary.workorder.delivery else 0

        // Mirrors the visibility rules in configureFunctions: notices need a worker who is not in
        // experience mode and the fan switch, while clues need zoneStatus equal to 1 and the clue
        // switch.
        val noticeCount = if (!worker.isExperience && keySwitch != null && keySwitch!!.isFan) {
            summary.fan.unread
        } else {
            0
        }
        val clueCount = if (worker.zoneStatus == 1 && keySwitch != null && keySwitch!!.isMyClue) {
            summary.sales.unread
        } else {
            0
        }
        orderItem.badgeCount = orderCount

        backLogItem.badgeCount = backlogCount

        noticeItem.badgeCount = noticeCount

        clueItem.badgeCount = clueCount

        // Only the notice and clue counts go to the client-wide badge manager; the order and
        // backlog counts stay on their items.
        FinoChatClient.getInstance().badgeManager.apply {
            setUnReadNoticeCount(noticeCount)
            setUnReadSalesCount(clueCount)
        }
    }

    /**
     * The card is hidden for an offline worker or an empty or null order list; otherwise only the
     * first order is shown.
     */
    private fun updateOrderCard(worker: Worker, summary: UnReadSummary) {
        if (!worker.online || summary.workorder.orders.isNullOrEmpty()) {
            rl_order.visibility = View.GONE
        } else {
            val order = summary.workorder.orders[0]
            rl_order.visibility = View.VISIBLE
            // Tapping the card opens the order details in the GRAB group for this same order.
            rl_order.setOnClickListener {
                startActivity<OrderDetailActivity>(
                    "orderGroup" to OrderGroup.GRAB,
                    "order" to order
                )
            }
            date.text = formatTime(order.createTime)

            // The question field is parsed as a JSON message; image, audio, video, file and
            // location types show a localized label, and any other type shows its text body.
            val content = Gson().fromJson(order.question, JsonElement::class.java)
            val message = JsonUtils.toMessage(content)
            val body = when (message.msgtype) {
                Message.MSGTYPE_IMAGE -> getString(R.string.image_msg)
                Message.MSGTYPE_AUDIO -> getString(R.string.audio_message)
                Message.MSGTYPE_VIDEO -> getString(R.string.video_msg)
                Message.MSGTYPE_FILE -> getString(R.string.file_msg)
                Message.MSGTYPE_LOCATION -> getString(R.string.location_msg)
                else -> message.body
            }
            tv_order_content.text = body
            // A null retail leaves the name empty and hides the tag; the tag is shown only when a
            // type name is present.
            username.text = order.retail?.name
            userTag.setVisible(!order.retail?.retailTypeName.isNullOrEmpty())
            userTag.text = order.retail?.retailTypeName
            location.text = order.city
            location.setVisible(
                !order.city.isNullOrEmpty()
            )

            // A click first records a statistics event chosen by order type; types other than
            // these three send no event but still try to grab the order.
            onDestroyDisposer.add(confirmOrder.noMoreClick().subscribe {
                when (order.orderTypeId) {
                    OrderType.CONSULT.value -> StatisticsManager.onEvent(
                        "click",
                        "work_order_rush_advisory",
                        "id" to order.orderId
                    )
                    OrderType.LEAVE_MSG.value -> StatisticsManager.onEvent(
                        "click",
                        "work_order_rush_guestbook",
                        "id" to order.orderId
                    )
                    OrderType.KNOWLEDGE.value -> StatisticsManager.onEvent(
                        "click",
                        "work_order_rush_knowledge",
                        "id" to order.orderId
                    )
                }

                // The loading dialog follows the request's loading state, and the confirm button
                // is disabled while the request is in flight.
                val dialog = context!!.loadingDialog()
                orderApi.grabOrder(
                    GrabOrderReq(
                        orderId = order.orderId,
                        staffId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                        token = ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.accessToken
                    ), order.orderId
                )
                    .asyncIO()
                    .onLoading {
                        dialog.toggleVisibility(it)
                        confirmOrder.isEnabled = !it
                    }
                    .onError {
                        requireActivity().alert {
                            title = it.error
                            positiveButton(context!!.getString(R.string.sure)) {
                                workViewModel.loadWorker()
                                employeeViewModel.refresh()
                            }
                        }.show()
                    }
                    .subscribe({ rsp ->

                        if (rsp.result) {
                            Toast.makeText(
                                requireActivity(),
                                R.string.swan_grab_order_ok,
                                Toast.LENGTH_SHORT
                            ).show()
                            // After a successful grab, the code polls every 200 ms for at most 100
                            // ticks, roughly 20 seconds, until the order's room can be entered.
                            val dialog = context!!.loadingDialog()
                            // poll until the room of the grabbed order can be entered
                            roomDisposable = Observable.interval(200, TimeUnit.MILLISECONDS)
                                .take(100)
                                .asyncIO()
                                .onLoading {
                                    dialog.toggleVisibility(it)
                                    // When polling stops loading, the worker and employee data are
                                    // reloaded.
                                    if (!it) {
                                        workViewModel.loadWorker()
                                        employeeViewModel.refresh()
                                    }
                                    Log.e("OrderFragment", it.toString())
                                }
                                .filter {
                                    // Only ticks where the session store holds an enterable room
                                    // for the returned id pass through; the first such tick opens
                                    // the room.
                                    ServiceFactory.getInstance().sessionManager.currentSession
                                        ?.dataHandler?.store?.getRoom(rsp.roomId).canEnter()
                                }
                                .subscribe {
                                    Log.e("OrderFragment", "轮询${it}次")
                                    openRoom(rsp.roomId)
                                    dialog.toggleVisibility(false)
                                }
                            // Added to disposables so that leaving the fragment stops any polling
                            // still running.
                            roomDisposable?.let { disposables.add(it) }

                        } else {
                            Toast.makeText(requireActivity(), rsp.error, Toast.LENGTH_SHORT).show()

                        }
                        // Posted on both success and refusal; the WorkOrderEvent subscription in
                        // subscribeRxEvents turns it into refreshData, so the card reloads after
                        // every grab attempt.
                        RxBus.post(WorkOrderEvent(order))
                    }, {
                        Log.e("OrderFragment", "grabOrder", it)
                    })
            })
        }
    }

    /**
     * Four event types each trigger a full reload, and their payloads are ignored; all four
     * subscriptions end with onDestroyDisposer.
     */
    private fun subscribeRxEvents() {
        onDestroyDisposer.add(
            RxBus.asObservable().filter { it is PushOrder }
                .cast(PushOrder::class.java)
                .asyncIO()
                .subscribe { refreshData() }
        )
        onDestroyDisposer.add(
            RxBus.asObservable().filter { it is WorkOrderEvent }
                .cast(WorkOrderEvent::class.java)
                .asyncIO()
                .subscribe { refreshData() }
        )
        onDestroyDisposer.add(
            RxBus.asObservable().filter { it is RefreshDiscover }
                .cast(RefreshDiscover::class.java)
                .asyncIO()
                .subscribe { refreshData() }
        )
        onDestroyDisposer.add(
            RxBus.asObservable().filter { it is PushClue }.cast(
                PushClue::class
                    .java
            ).asyncIO().subscribe { refreshData() }
        )

        // The "notice" notification observer also triggers a reload and ignores its arguments;
        // onDestroyView removes it.
        val observer = object:INotificationManager.Observer{
            override fun onEvent(s: String?, map: Map<String, *>?) {
                refreshData()
            }

        }
        noticeObserver = observer
        FinoChatClient.getInstance().notificationManager.addObserver("notice",observer)
    }

    /**
     * Runs only when the "more" argument is true; otherwise the strip keeps its layout visibility
     * and gets no adapter.
     */
    private fun setupCommonFunctions() {
        if (isMore) {
            rl_common.visibility = View.VISIBLE

            // A vertical grid with four columns; each cell binds only the function icon.
            rv_common_tag.layoutManager = GridLayoutManager(rv_common_tag.context, 4, 1, false)
            val adapter = BaseAdapter<FunctionItem>()

            adapter.item<FunctionItem, BaseAdapter.ViewHolder>(
                R.layout.item_common_function,
                { BaseAdapter.ViewHolder(it) },
                { data, _ ->
                    itemView.iv_function
                        .setImageResource(data.icon)
                })

            rv_common_tag.adapter = adapter
            // With nested scrolling off, the grid scrolls as part of its enclosing container.
            rv_common_tag.isNestedScrollingEnabled = false
            adapter.setData(functionViewModel.getFavoriteFunctions().toList())
            // Every later UpdateCommon replaces the list after the entry with id "MORE" is
            // dropped; the initial list above is set as returned.
            onDestroyDisposer.add(
                RxBus.asObservable().filter { it is UpdateCommon }.cast(UpdateCommon::class.java)
                    .subscribe { commonEvent ->
                        val commons = arrayListOf<FunctionItem>()
                        for (common in commonEvent.common) {
                            if (common.id != "MORE") {
                                commons.add(common)
                            }
                        }
                        adapter.setData(commons)
                    })
            bt_edit.setOnClickListener {
                requireActivity().startActivity<CommonActivity>()
            }
        }
    }

    /**
     * Shows the spinner and starts a reload; the result comes back through workerResource, and
     * configureFunctions or the error branch clears the spinner.
     */
    private fun refreshData() {
        swipe?.isRefreshing = true
        workViewModel.loadWorker()
    }

    @SuppressLint("CheckResult")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        swipe.setColorSchemeColors(context!!.attrColor(R.attr.TP_color_normal))
        swipe.setOnRefreshListener {
            refreshData()
        }
        // Event subscriptions and the common strip are set up before the first load starts.
        subscribeRxEvents()
        setupCommonFunctions()
        refreshData()
        observe(workViewModel.workerResource) {
            when (it) {
                is Resource.Success -> {
                    // The success data is taken to be non-null and split into worker and summary;
                    // the worker is stored before the grids are configured, so click handlers can
                    // read it.
                    val (worker, summary) = it.data!!
                    this.worker = worker
                    updateOrderCard(worker, summary)
                    configureFunctions(worker, summary)
                }
                is Resource.Error -> {
                    // An error with no message shows an empty toast and stops the spinner.
                    Toast.makeText(requireActivity(), it.message ?: "", Toast.LENGTH_SHORT).show()
                    swipe?.isRefreshing = false
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.work_fragment,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the room polling when the fragment itself is destroyed.
        disposables.dispose()
    }

    override fun onDestroyView() {
        // Removed with the view because onActivityCreated registers a new observer each time a
        // view is created; keeping the old one would make each notice reload more than once.
        noticeObserver?.let {
            FinoChatClient.getInstance().notificationManager.removeObserver("notice", it)
        }
        noticeObserver = null
        super.onDestroyView()
    }

    /**
     * Tracks how long the page stays visible to the user; a stay event is sent only when a start
     * time was recorded and it is earlier than the end, for example a start of 1000 and an end of
     * 4500 give a duration of 3500 ms.
     */
    private var visibleStartTime = 0L
    private var visibleEndTime = 0L
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val time = System.currentTimeMillis()
        if (isVisibleToUser) {
            visibleStartTime = time
        } else {
            visibleEndTime = time
            if (visibleStartTime != 0L && visibleStartTime < visibleEndTime) {
                StatisticsManager.onEvent(
                    "stay",
                    "work_page",
                    "startTime" to visibleStartTime,
                    "endTime" to visibleEndTime,
                    "duration" to (visibleEndTime - visibleStartTime)
                )
            }
        }
    }

}

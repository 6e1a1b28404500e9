/*
 * Shows a paged list of work orders for one order group and order type, lets the employee grab an
 * order or open its details, and opens the chat room once a grab succeeds. A multi-type
 * BaseAdapter chooses each row's layout from the fragment's group and the record's order type. The
 * adapter is fed from OrderViewModel.ordersSubject, which is re-subscribed every time
 * EmployeeViewModel.workerSubject emits, so the choice between the empty and offline screens uses
 * the latest online flag. Reloads come from onResume, swipe-to-refresh, the empty-state button,
 * scrolling and RxBus events. Room-polling subscriptions go into compositeDisposable, which is
 * disposed in onDestroy.
 */
package com.syvonix.finocustomerservice.orders

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syvonix.finochat.components.recyclerview.BaseAdapter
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
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.finochat.widget.SpaceItemDecoration
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.mine.EmployeeStatusActivity
import com.syvonix.finocustomerservice.mine.EmployeeViewModel
import com.syvonix.finocustomerservice.model.GrabOrderReq
import com.syvonix.finocustomerservice.model.OrderGroup
import com.syvonix.finocustomerservice.model.OrderType
import com.syvonix.finocustomerservice.model.PushOrder
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import com.syvonix.utility.utils.attrColor
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.item_backlog.view.*
import kotlinx.android.synthetic.main.item_order.view.*
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class OrderFragment : BaseFragment() {

    companion object {
        private const val TAG = "OrderFragment"
    }

    /**
     * Holds the current room-polling subscription so navigateToRoom can stop it as soon as the
     * room opens; a later successful grab overwrites it, and the earlier poll then stays reachable
     * only through compositeDisposable.
     */
    var roomDisposable: Disposable? = null

    /**
     * Collects room-polling subscriptions; once it is disposed in onDestroy, RxJava disposes
     * anything added to it afterwards.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Read lazily from the fragment arguments, so they must be set before first access or the !!
     * throws; an absent key reads as 0 through getInt.
     */
    val orderGroup by lazy {
        arguments!!.getInt("orderGroup")
    }

    val orderType by lazy {
        arguments!!.getInt("orderType")
    }

    private var stateLayout: StatusLayoutManager? = null

    /**
     * Scoped to this fragment; the group and type are pushed into the view model once, on first
     * access, which happens before any fetchOrders call made here.
     */
    val viewModel: OrderViewModel by lazy {
        ViewModelProviders.of(this).get(OrderViewModel::class.java)
                .apply {
                    setOrderGroup(this@OrderFragment.orderGroup)
                    setOrderType(this@OrderFragment.orderType)
                }
    }

    /**
     * Scoped to the host activity, so the same worker state is shared with anything else in that
     * activity that uses EmployeeViewModel.
     */
    private val employeeViewModel by lazy {
        ViewModelProviders.of(activity!!).get(EmployeeViewModel::class.java)
    }

    private lateinit var orderAdapter: BaseAdapter<WorkOrder>

    /**
     * Updated from each workerSubject emission before the order list is handled; decides between
     * the empty and offline layouts and is passed on to EmployeeStatusActivity.
     */
    private var online: Boolean = true

    /**
     * A new SimpleDateFormat is built on each call and uses the device's default locale and time
     * zone; rows pass a month-day-hour-minute pattern, while backlog rows also include the year.
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatTimestamp(timestamp: Long, format: String): String =
            SimpleDateFormat(format).format(Date(timestamp))

    /**
     * The dispatch group gets backlog rows, the backlog empty layout, and no row spacing or
     * padding.
     */
    private fun isDispatch() = orderGroup == OrderGroup.DISPATCH.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here also stops any room poll that is still running after the fragment goes
        // away.
        compositeDisposable.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the orders and the worker every time the fragment becomes visible, so returning
        // from the detail or status screen shows fresh data.
        viewModel.fetchOrders()
        employeeViewModel.fetchWorker()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            viewModel.fetchOrders()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
                context!!.attrColor(R.attr.TP_color_normal))

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        // Wraps the recycler view so it can be swapped for the empty, offline or content layouts
        // chosen in the orders subscriber below.
        stateLayout = StatusLayoutManager.Builder(recyclerView).apply {
            // layout shown when the list is empty
            setEmptyLayout(if (isDispatch()) {
                R.layout.empty_backlog
            } else {
                R.layout.layout_order_empty
            })
            // layout shown while the employee is offline
            setErrorLayout(R.layout.layout_order_offline)
            // clickable view inside the empty layout
            setEmptyClickViewID(R.id.refresh)
            // clickable view inside the offline layout
            setErrorClickViewID(R.id.modify_status)
            setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                override fun onEmptyChildClick(view: View?) {
                    viewModel.fetchOrders()
                }

                override fun onErrorChildClick(view: View?) {
                    // Opens the status screen with the current online flag so the employee can
                    // change it; context can be null once the fragment is detached.
                    context?.let {
                        EmployeeStatusActivity.start(it, online = online)
                    }
                }
            })
        }.build()

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Non-dispatch lists get 10dp between rows and 10dp padding on every side, while dispatch
        // lists draw edge to edge.
        if (!isDispatch()) {
            recyclerView.addItemDecoration(SpaceItemDecoration(recyclerView.dip(10)))
        }
        recyclerView.setPadding(
            if (isDispatch()) recyclerView.dip(0) else recyclerView.dip(10),
            if (isDispatch()) recyclerView.dip(0) else recyclerView.dip(10),
            if (isDispatch()) recyclerView.dip(0) else recyclerView.dip(10),
            if (isDispatch()) recyclerView.dip(0) else recyclerView.dip(10)
        )

        // Three row types are registered, and each one's last lambda claims a record: grab group
        // with consult type uses item_order, grab group with any other type uses
        // item_no_consult_order, and the dispatch group uses item_backlog.
        val adapter = BaseAdapter<WorkOrder>().apply {
            item(R.layout.item_order, { BaseAdapter.ViewHolder(it) }, { holder, data, position ->
                holder.itemView.orderType.text = data.orderTypeName
                holder.itemView.date.text = formatTimestamp(data.createTime, "MM-dd HH:mm")
                // question holds a chat message as JSON; file, audio, image, video and location
                // messages show a fixed label, and any other type shows the message body.
                val chatMessage = JsonUtils.toMessage(Gson().fromJson(data.question, JsonElement::class.java))
                holder.itemView.tv_order_content.text = when (chatMessage.msgtype) {
                    Message.MSGTYPE_FILE -> getString(R.string.file_msg)
                    Message.MSGTYPE_AUDIO -> getString(R.string.audio_message)
                    Message.MSGTYPE_IMAGE -> getString(R.string.image_msg)
                    Message.MSGTYPE_VIDEO -> getString(R.string.video_msg)
                    Message.MSGTYPE_LOCATION -> getString(R.string.location_msg)
                    else -> chatMessage.body
                }
                // Knowledge orders never show a user name; the tag and city are hidden when empty
                // rather than left blank.
                holder.itemView.username.text = if (data.orderTypeId == OrderType.KNOWLEDGE.value) "" else data.retail?.name
                holder.itemView.userTag.visibility = if (data.retail?.retailTypeName.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.itemView.userTag.text = data.retail?.retailTypeName
                holder.itemView.location.text = data.city
                holder.itemView.location.visibility = if (data.city.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.itemView.confirmOrder.noMoreClick().subscribe {
                    val dialog = recyclerView.context.loadingDialog()
                    // Records a click statistic keyed by order type; only consult, knowledge and
                    // leave-message orders send one.
                    if (data.orderTypeId == OrderType.CONSULT.value) {
                        StatisticsManager.onEvent(
                            "click", "work_order_rush_advisory",
                            "id" to data.orderId
                        )
                    } else if (data.orderTypeId == OrderType.KNOWLEDGE.value) {
                        StatisticsManager.onEvent(
                            "click", "work_order_rush_knowledge",
                            "id" to data.orderId
                        )
                    } else if (data.orderTypeId == OrderType.LEAVE_MSG.value) {
                        StatisticsManager.onEvent(
                            "click", "work_order_rush_guestbook",
                            "id" to data.orderId
                        )
                    }

                    // The grab request carries the order id plus the current user id and access
                    // token, so a logged-in session is required or the !! throws.
                    providePosterApi().grabOrder(GrabOrderReq(data.orderId, ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.accessToken), data.orderId)
                            .asyncIO()
                            .onLoading {
                                // While the request runs, the loading dialog is shown and the
                                // button is disabled, which blocks a second grab on the same row.
                                dialog.toggleVisibility(it)
                                holder.itemView.confirmOrder.isEnabled = !it
                            }
                            .onError {
                                // Errors show an alert titled with the error; confirming it
                                // reloads this list and posts a WorkOrderEvent so other lists for
                                // the same group and type reload too.
                                requireActivity().alert {
                                    title = it.error
                                    positiveButton(recyclerView.context.getString(R.string.sure)) {
                                        viewModel.fetchOrders()
                                        RxBus.post(WorkOrderEvent(data))
                                    }
                                }.show()
                            }
                            .subscribe({ rsp ->
                                if (rsp.result) {
                                    val okToast = Toast.makeText(requireActivity(), R.string.swan_grab_order_ok, Toast.LENGTH_SHORT)
                                    okToast.show()

                                    // Shadows the request's dialog with a separate dialog that is
                                    // shown only while polling for the room.
                                    val dialog = recyclerView.context.loadingDialog()
                                    // Poll until the room is available locally, then open it
                                    roomDisposable = Observable.interval(200, TimeUnit.MILLISECONDS)
                                            .take(100)
                                            .asyncIO()
                                            .onLoading { dialog.toggleVisibility(it) }
                                            .filter { ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(rsp.roomId).canEnter() }
                                            .subscribe {
                                                // Logs the zero-based tick value at which the room
                                                // became enterable.
                                                Log.e(TAG, "轮询${it}次")
                                                navigateToRoom(rsp.roomId)
                                                dialog.toggleVisibility(false)
                                            }
                                    roomDisposable?.let { compositeDisposable.add(it) }
                                } else {
                                    val errorToast = Toast.makeText(requireActivity(), rsp.error, Toast.LENGTH_SHORT)
                                    errorToast.show()
                                }

                                // Posted after both a successful grab and a refused one, so every
                                // list showing this group and type reloads.
                                RxBus.post(WorkOrderEvent(data))
                            }, { it.printStackTrace() })
                }
                // The button label depends on the group: grab lists read as grab now, and all
                // others read as dispatch now.
                holder.itemView.confirmOrder.setText(if (orderGroup == OrderGroup.GRAB.value) R.string.grab_order_immediate else R.string.dispatch_order_immediate)
            }, null, { _, data, _ ->
                startActivity<OrderDetailActivity>("orderGroup" to orderGroup, "order" to data)
            }, { orderGroup == OrderGroup.GRAB.value && it.orderTypeId == OrderType.CONSULT.value })

            item(R.layout.item_no_consult_order, { BaseAdapter.ViewHolder(it) }, { holder, data, _ ->
                holder.itemView.orderType.text = data.orderTypeName
                holder.itemView.date.text = formatTimestamp(data.createTime, "MM-dd HH:mm")
                // Non-consult rows show the topic, falling back to the trimmed question when the
                // topic is null or empty.
                holder.itemView.tv_order_content.text = if (data.topic.isNullOrEmpty()) data.question?.trim() else data.topic
                holder.itemView.username.text = if (data.orderTypeId == OrderType.KNOWLEDGE.value) "" else data.retail?.name
                holder.itemView.userTag.visibility = if (data.retail?.retailTypeName.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.itemView.userTag.text = data.retail?.retailTypeName
                holder.itemView.location.text = data.city
                holder.itemView.location.visibility = if (data.city.isNullOrEmpty()) View.GONE else View.VISIBLE
            }, null, { _, data, _ ->
                startActivity<OrderDetailActivity>("orderGroup" to orderGroup, "order" to data)
            }, { orderGroup == OrderGroup.GRAB.value && it.orderTypeId != OrderType.CONSULT.value })

            item(R.layout.item_backlog, { BaseAdapter.ViewHolder(it) }, { holder, data, _ ->
                holder.itemView.tv_date.text = formatTimestamp(data.createTime, "yyyy-MM-dd HH:mm")
                // Backlog rows choose the icon and text by type: leave-message shows the topic or
                // else the question, knowledge shows the question as is, and every other type
                // parses the question as a chat message as in item_order.
                if (data.orderTypeId == OrderType.LEAVE_MSG.value) {
                    holder.itemView.iv_icon.setImageResource(R.drawable.turkey_backlog_msg)
                    holder.itemView.tv_content.text = if (!data.topic.isNullOrEmpty()) data.topic else data.question
                } else if (data.orderTypeId == OrderType.KNOWLEDGE.value) {
                    holder.itemView.iv_icon.setImageResource(R.drawable.turkey_backlog_zhi)
                    holder.itemView.tv_content.text = data.question
                } else {
                    holder.itemView.iv_icon.setImageResource(R.drawable.turkey_backlog_consult)
                    val chatMessage = JsonUtils.toMessage(Gson().fromJson(data.question, JsonElement::class.java))
                    holder.itemView.tv_content.text = when (chatMessage.msgtype) {
                        Message.MSGTYPE_FILE -> getString(R.string.file_msg)
                        Message.MSGTYPE_AUDIO -> getString(R.string.audio_message)
                        Message.MSGTYPE_IMAGE -> getString(R.string.image_msg)
                        Message.MSGTYPE_VIDEO -> getString(R.string.video_msg)
                        Message.MSGTYPE_LOCATION -> getString(R.string.location_msg)
                        else -> chatMessage.body
                    }
                }

            }, null, { _, data, _ ->
                startActivity<OrderDetailActivity>("orderGroup" to orderGroup, "order" to data)
            }, { isDispatch() })
        }

        recyclerView.adapter = adapter
        orderAdapter = adapter

        // Loads the next page when the list is scrolled near its end
        val endless = EndlessRecyclerViewScrollListener(recyclerView.layoutManager!!, { page, _, _ ->
            viewModel.fetchOrders(page + 1)
        })
        recyclerView.addOnScrollListener(endless)

        // Each worker emission stores its online flag and switches to ordersSubject, dropping the
        // previous inner subscription; bindToLifecycle ends the chain on the matching lifecycle
        // event.
        employeeViewModel.workerSubject.switchMap {
            online = it.online
            viewModel.ordersSubject
        }.bindToLifecycle(this).subscribe {
            // A first page replaces the adapter data and picks the status layout, and with no
            // records the online flag chooses empty over offline. Any later page is appended
            // instead.
            if (it.current == 1) {
                orderAdapter.setData(it.records)
                if (it.records.isEmpty()) {
                    if (online) {
                        // empty state
                        stateLayout?.showEmptyLayout()
                    } else {
                        // offline state
                        stateLayout?.showErrorLayout()
                    }
                } else {
                    // content state
                    stateLayout?.showSuccessLayout()
                }
                // Resets paging after a first page so scrolling starts counting pages again from
                // the refreshed list.
                endless.resetState()
            } else {
                orderAdapter.add(it.records)
                // An empty later page tells the scroll listener that there is nothing more to
                // load.
                endless.setHasMoreData(it.records.isNotEmpty())
            }
        }

        // The view model's loading flag drives the swipe spinner for every fetch, not only for
        // swipes.
        observe(viewModel.loading) { requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = it }

        RxBus.asObservable()
                .filter { it is WorkOrderEvent }
                .cast(
                        WorkOrderEvent::class.java
                ).filter {
                    // Reloads only for events whose order is in this fragment's group, and whose
                    // type matches this fragment's type or this fragment shows ALL types.
                    it.order.orderGroup == orderGroup && (it.order.orderTypeId == orderType || orderType == OrderType.ALL.value)
                }.bindToLifecycle(this)
                .subscribe {
                    viewModel.fetchOrders()
                }
        RxBus.asObservable()
                .filter { it is PushOrder }
                .cast(PushOrder::class.java)
                .bindToLifecycle(this)
                .subscribe {
                    // Any pushed order reloads the list, whatever its group or type.
                    viewModel.fetchOrders()
                }
    }

    fun navigateToRoom(roomId: String) {
        // Stops the poll first so later ticks cannot open the room a second time; the room route
        // is then opened with the room id, the isFromOrder flag and FLAG_ACTIVITY_CLEAR_TOP.
        roomDisposable?.dispose()
        ARouter.getInstance()
                .build("/finoroom/roomActivity")
                .withString("roomId", roomId)
                .withBoolean("isFromOrder", true)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(context)
    }

}

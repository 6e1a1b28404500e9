/*
 * Shows a paged, pull-to-refresh list of work orders for one order type, with a header count and
 * an empty-record view. Page requests go to RecordViewModel.fetchOrderRecord, and responses arrive
 * on recordSubject. A response for page 1 replaces the adapter data, and any later page is
 * appended. The view model's loading flag drives the refresh spinner. Clicking an item opens
 * RecordDetailActivity and logs a statistics event, and a matching WorkOrderEvent reloads the
 * list.
 */
package com.syvonix.finocustomerservice.record

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.OrderType
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import com.syvonix.utility.utils.attrColor
import kotlinx.android.synthetic.main.fragment_order_record.*
import kotlinx.android.synthetic.main.item_order_record.view.*
import org.jetbrains.anko.support.v4.startActivity
import java.text.SimpleDateFormat
import java.util.Locale
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

class OrderRecordFragment : BaseFragment() {

    /**
     * Built on first access with the order type read from the "orderType" argument, so the
     * fragment throws if it was given no arguments.
     */
    private val viewModel: RecordViewModel by lazy {
        ViewModelProviders.of(this).get(RecordViewModel::class.java).apply {
            orderType = arguments!!.getInt("orderType")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.fetchOrderRecord(1)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_record, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 each time the fragment resumes, such as on return from
        // RecordDetailActivity.
        viewModel.fetchOrderRecord(1)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A pull-to-refresh starts again from page 1, so the response handler replaces the list
        // instead of appending to it.
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.fetchOrderRecord(1)
        }

        swipeRefreshLayout.setColorSchemeColors(context!!.attrColor(R.attr.TP_color_normal))
        // These are lateinit because the response subscription below uses both, and both are only
        // assigned inside the recyclerview block.
        lateinit var recordAdapter: BaseAdapter<WorkOrder>
        lateinit var endless: EndlessRecyclerViewScrollListener

        recyclerview.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(context.dividerItemDecoration())
            recordAdapter = BaseAdapter<WorkOrder>().apply {
                // One formatter is shared by every bound row, producing text such as "2020/01/05
                // 14:30".
                val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                item(
                    R.layout.item_order_record,
                    holderFactory = ViewHolderFactory,
                    bind = { data, _ ->
                        itemView.orderType.text = data.orderTypeName
                        if (data.orderTypeId == OrderType.KNOWLEDGE.value) {
                            itemView.customName.visibility = View.INVISIBLE
                            itemView.customType.visibility = View.INVISIBLE
                        } else {
                            itemView.customName.visibility = View.VISIBLE
                            itemView.customType.visibility = View.VISIBLE
                        }
                        itemView.customName.text = data.retail?.name
                        itemView.customType.visibility =
                            if (data.orderTypeId == OrderType.KNOWLEDGE.value) View.INVISIBLE else if (data.retail?.retailTypeName.isNullOrEmpty()) View.GONE else View.VISIBLE
                        itemView.customType.text = data.retail?.retailTypeName
                        itemView.status.text = data.orderStatusName
                        itemView.status.setTextColor(
                            if (data.status.isProcessing) context.attrColor(R.attr.TP_color_normal) else Color.parseColor(
                                "#9b9b9b"
                            )
                        )
                        itemView.date.text = dateFormat.format(data.createTime)
                    },
                    onItemClick = { data, _ ->
                        startActivity<RecordDetailActivity>("order" to data)
                        StatisticsManager.onEvent("click", "me_myrecord_detail", "id" to data.orderId, "title" to data.orderTypeName)
                    }
                )
            }.also { adapter = it }
            // Asks the view model for page + 1, so a callback reporting page 1 fetches page 2.
            endless = EndlessRecyclerViewScrollListener(layoutManager!!) { page, _, _ ->
                viewModel.fetchOrderRecord(page + 1)
            }
            addOnScrollListener(endless)
        }

        observe(viewModel.loading, swipeRefreshLayout::setRefreshing)

        // Bind the stream to this fragment's lifecycle
        viewModel.recordSubject.bindToLifecycle(this)
            .asyncIO()
            .subscribe { rsp ->
                ll_content.visibility = if (rsp.total == 0) View.GONE else View.VISIBLE
                // Together with the line above, a total of 0 swaps the content area for the
                // empty-record view.
                ll_empty_record.visibility = if (rsp.total == 0) View.VISIBLE else View.GONE
                // The label depends on viewModel.orderType, and any unknown type falls back to the
                // ALL label. The total follows in parentheses, so a total of 12 ends in "(12)".
                record_count.text = "${when (viewModel.orderType) {
                    OrderType.ALL.value -> "全部"
                    OrderType.CONSULT.value -> "咨询工单"
                    OrderType.LEAVE_MSG.value -> "留言工单"
                    OrderType.KNOWLEDGE.value -> "知识库工单"
                    else -> "全部"
                }}(${rsp.total})"
                // Page 1 replaces the data and resets the scroll listener. A later page is
                // appended, and an empty one passes false to setHasMoreData.
                if (rsp.current == 1) {
                    recordAdapter.setData(rsp.records)
                    endless.resetState()
                } else {
                    recordAdapter.add(rsp.records)
                    endless.setHasMoreData(rsp.records.isNotEmpty())
                }
            }

        // Only events for this fragment's order type reload page 1, and the subscription is bound
        // to the fragment's lifecycle.
        RxBus.asObservable().ofType(WorkOrderEvent::class.java)
                .filter { it.order.orderTypeId == viewModel.orderType }
            .bindToLifecycle(this)
            .subscribe {
                viewModel.fetchOrderRecord(1)
            }
    }

}

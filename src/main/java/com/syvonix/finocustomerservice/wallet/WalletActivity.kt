/*
 * Shows a wallet screen with a collapsing header for the staff member's points, rank and
 * settlement, and below it a list of work orders grouped by day under sticky headers.
 * WalletViewModel supplies the data through observers. The staffIntegral observer fills the header
 * and sets `integral`, which the rank button needs. The totalCount observer starts observing the
 * paged list, which sets `integrals` and feeds the adapter. DateHeaderCallback reads `integrals`
 * by adapter position, so it must be the same list the adapter shows. The time between onCreate
 * and onDestroy is reported as a stay event.
 */
package com.syvonix.finocustomerservice.wallet

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.StaffIntegral
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.util.formatAmount
import com.syvonix.utility.utils.attrColor
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.activity_wallet.*
import kotlinx.android.synthetic.main.div_wallet.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.appcompat
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WalletActivity : BaseActivity() {
    /**
     * Set at the end of onCreate; together with pageEndTime from onDestroy it gives the reported
     * stay duration.
     */
    private var pageStartTime: Long = 0
    private var pageEndTime: Long = 0
    /**
     * Assigned only in the paged-list observer, from the same list submitted to the adapter, so
     * header positions line up with row positions.
     */
    private lateinit var integrals: List<WorkOrder>
    private lateinit var integral: StaffIntegral
    /**
     * Scoped to this activity through ViewModelProviders.of(this), and created on first use inside
     * onCreate.
     */
    private val walletViewModel by lazy { ViewModelProviders.of(this).get(WalletViewModel::class.java) }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        tb_wallet.title = ""
        setSupportActionBar(tb_wallet)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        tv_question.setOnClickListener {
            alert(appcompat) {
                title = "积分是怎么计算的?"
                message = "积分根据您服务的评价、服务对象、服务的工作时间段、接单速度综合计算而来"
                positiveButton("确定") { }
            }.show()
        }
        app_bar.setBackgroundColor(attrColor(R.attr.TP_color_normal))
        // The title reads "钱包" only when the bar is fully collapsed; expanded and any other state
        // keep the points summary visible and the title empty.
        app_bar.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateListener.State) {
                val toolbar = toolbar_layout
                val llIntegral = ll_integral
                when (state) {

                    AppBarStateListener.State.EXPANDED -> {
                        toolbar.title = ""
                        llIntegral.visibility = View.VISIBLE
                    }

                    AppBarStateListener.State.COLLAPSED -> {
                        toolbar.title = "钱包"
                        llIntegral.visibility = View.GONE
                    }
                    else -> {
                        toolbar.title = ""
                        llIntegral.visibility = View.VISIBLE
                    }
                }
            }
        })

        fl_rank.setOnClickListener {
            // integral is lateinit and is assigned only in the staffIntegral observer, so a tap
            // before that data has arrived is ignored.
            if (!::integral.isInitialized) return@setOnClickListener
            startActivity<RankActivity>("EXTRA_SELF" to integral)
        }

        val workOrderAdapter = WorkOrderAdapter()
        // Wraps rv_integral so the empty layout can replace it when a loaded page list has no
        // rows.
        val statusLayoutManager = me.bakumon.statuslayoutmanager.library.StatusLayoutManager.Builder(rv_integral).apply {
            setEmptyLayout(emptyLayout(this@WalletActivity, R.drawable.empty, "暂无内容"))
            setDefaultLayoutsBackgroundColor(Color.parseColor("#f6f6f6"))
        }.build()
        rv_integral.apply {
            layoutManager = LinearLayoutManager(this@WalletActivity)
            adapter = workOrderAdapter
            // The decoration asks DateHeaderCallback for a header id per position and draws one
            // header per distinct id.
            addItemDecoration(ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(DateHeaderCallback()))
            isNestedScrollingEnabled = true
        }

        val loading = loadingDialog()
        // Hidden only when a paged list is delivered, so it stays up until the first page arrives.
        loading.toggleVisibility(true)

        walletViewModel.loadTotalCount()
        // The paged list is observed only after totalCount has been delivered, so the adapter has
        // its total before any rows are submitted.
        observe(walletViewModel.totalCount) {
            workOrderAdapter.totalCount = it

            walletViewModel.pagedList?.let { pagedList ->
                observe(pagedList) {
                    // An empty list still replaces `integrals`, hides the loading dialog and is
                    // submitted to the adapter.
                    if (it.isEmpty()) {
                        statusLayoutManager.showEmptyLayout()
                    }
                    integrals = it
                    loading.toggleVisibility(false)
                    workOrderAdapter.submitList(it)
                }
            }
        }

        observe(walletViewModel.staffIntegral) {
            integral = it
            // Rank 0 shows "--", rank 150 shows "99+" and rank 7 shows "7".
            tv_perf_rank.text = when {
                it.rank == 0 -> "--"
                it.rank > 99 -> "99+"
                else -> it.rank.toString()
            }

            // A zero value is shown as "0" instead of going through formatAmount, just as the next
            // fields avoid Double's "0.0".
            tv_integral.text = if (it.totalPoints == 0.0) "0" else formatAmount(it.totalPoints)
            tv_today_integral_value.text =
                if (it.currentPoints == 0.0) "0" else it.currentPoints.toString()
            tv_today_order_value.text = it.currentOrders.toString()

            // The pattern's leading space gives text such as " 05/31排行".
            val format = SimpleDateFormat(" MM/dd", Locale.SIMPLIFIED_CHINESE).format(it.endTime)
            tv_perf_date.text = "${format}排行"
            tv_integral_closed.text =
                if (it.settlementTotal == 0.0) "0" else it.settlementTotal.toString()

        }
        // Called after both observers are registered, so its result is received by them.
        walletViewModel.loadStaffIntegral()

        pageStartTime = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Duration is in milliseconds; for example, a start of 1000 and an end of 61000 report
        // 60000.
        pageEndTime = System.currentTimeMillis()
        StatisticsManager.onEvent(
            "stay",
            "me_wallet_stay",
            "startTime" to pageStartTime,
            "endTime" to pageEndTime,
            "duration" to pageEndTime - pageStartTime
        )
    }

    @SuppressLint("SimpleDateFormat")
    private fun formatRelativeDate(timeStamp: Long): String {
        // Whole dates (year, month and day) are compared, so only today's and yesterday's stamps
        // get "今日" and "昨日"; other days keep the " MM/dd" text.
        val stampDay = SimpleDateFormat("yyyyMMdd").format(timeStamp).toInt()
        val nowDay = SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()).toInt()
        // Calendar subtracts one calendar day, so a date at the start of a month or year still
        // yields the previous day's yyyyMMdd number.
        val yesterday = SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time).toInt()
        var dateString = SimpleDateFormat(" MM/dd", Locale.SIMPLIFIED_CHINESE).format(timeStamp)
        // Only an exact match with today's or yesterday's number replaces the default text.
        when (stampDay) {
            nowDay -> {
                dateString = "今日"
            }
            yesterday -> {
                dateString = "昨日"
            }
        }
        return dateString
    }

    // Sticky per-day headers showing the order count and points earned on that day
    inner class DateHeaderCallback : ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<BaseAdapter.ViewHolder> {
        override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseAdapter.ViewHolder {
            return BaseAdapter.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.div_wallet, parent, false)
            )
        }

        @SuppressLint("SetTextI18n")
        override fun onBindHeaderViewHolder(holder: BaseAdapter.ViewHolder, position: Int) {
            // The position is an adapter position and indexes the loaded `integrals` list
            // directly.
            val workOrder = integrals[position]
            val itemView = holder.itemView
            itemView.tv_date.text = formatRelativeDate(workOrder.createTime)
            // Counts every loaded order whose whole date (yyyyMMdd) matches this item's, not just
            // adjacent rows.
            val orderSum = integrals.filter {
                SimpleDateFormat("yyyyMMdd").format(it.createTime) ==
                        SimpleDateFormat("yyyyMMdd").format(workOrder.createTime)
            }.size
            // Orders with a null point are skipped, so a day whose points are all null sums to
            // 0.0.
            val sumPoint = integrals.asSequence()
                .filter {
                    SimpleDateFormat("yyyyMMdd").format(it.createTime) ==
                            SimpleDateFormat("yyyyMMdd").format(workOrder.createTime)
                }
                .filter { it.point != null }
                .sumByDouble { it.point!! }
            itemView.tv_order_sum.text = "工单数：$orderSum"
            // A zero sum prints "0"; otherwise two decimals are used, so 12.5 becomes
            // "积分收入：12.50".
            itemView.tv_income.text = if (sumPoint == 0.0) {
                "积分收入：0"
            } else {
                "积分收入：" + "%.2f".format(sumPoint)
            }
        }

        /**
         * Rows of the same date (yyyyMMdd) get the same id, so they share one header.
         */
        override fun getHeaderId(position: Int): Long {
            val workOrder = integrals[position]
            // The eight-digit yyyyMMdd value is equal for all orders created on the same day and
            // differs between days.
            return SimpleDateFormat("yyyyMMdd").format(workOrder.createTime).toLong()
        }

    }
}

/*
 * Shows the points ranking screen, with a header for the staff member passed in the intent and a
 * list of ranked staff loaded through WalletViewModel. onCreate fills the header, wires the list
 * adapter, asks the view model to load, and observes rankResource, which either fills the list or
 * shows the empty view. A loading dialog stays up from the load request until rows arrive or the
 * empty view appears. The time between the end of setup and onDestroy is reported as a stay event.
 */
package com.syvonix.finocustomerservice.wallet

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.content.actionBarSize
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.RankItem
import com.syvonix.finocustomerservice.model.Resource
import com.syvonix.finocustomerservice.model.StaffIntegral
import com.syvonix.finocustomerservice.util.formatAmount
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.dip

class RankActivity : BaseActivity() {

    /**
     * This is null when the intent carries no EXTRA_SELF parcel, and in that case the header is
     * left untouched.
     */
    private val self: StaffIntegral? by lazy {
        intent.getParcelableExtra<StaffIntegral>("EXTRA_SELF")
    }

    private val walletViewModel: WalletViewModel by lazy {
        ViewModelProviders.of(this).get(WalletViewModel::class.java)
    }

    private val loading by lazy {
        loadingDialog()
    }

    /**
     * Set at the end of onCreate and paired with endTime in onDestroy to compute how long the
     * screen stayed open.
     */
    private var startTime = 0L
    private var endTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank)

        val tb_rank = findViewById<Toolbar>(R.id.tb_rank)
        initToolBar(tb_rank)

        self?.let { staffIntegral ->
            findViewById<RoundedImageView>(R.id.riv_avatat).run {
                ImageLoaders.userAvatarLoader().loadByUserId(context, staffIntegral.staffId, this)
            }
            findViewById<TextView>(R.id.tv_name).text = staffIntegral.staffName
            var integralText = formatAmount(staffIntegral.point)
            // Rank 0 shows "--" for both rank and points, and ranks 1 to 3 use medal images. Other
            // ranks show as text, with anything from 100 up capped, so 42 shows "42" and 150 shows
            // "99+".
            when (staffIntegral.rank) {
                0 -> {
                    integralText = "--"
                    findViewById<TextView>(R.id.tv_rank).text = integralText
                }
                1 -> findViewById<ImageView>(R.id.iv_rank).setImageResource(R.drawable.turkey_wallet_rank1)
                2 -> findViewById<ImageView>(R.id.iv_rank).setImageResource(R.drawable.turkey_wallet_rank2)
                3 -> findViewById<ImageView>(R.id.iv_rank).setImageResource(R.drawable.turkey_wallet_rank3)
                else -> {
                    if (staffIntegral.rank >= 100) {
                        findViewById<TextView>(R.id.tv_rank).text = "99+"
                    } else {
                        findViewById<TextView>(R.id.tv_rank).text = staffIntegral.rank.toString()
                    }
                }
            }
            findViewById<TextView>(R.id.tv_integral).text = integralText
        }

        findViewById<RecyclerView>(R.id.rv_rank).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(dividerItemDecoration(context))
            // Nested scrolling is turned off for this list, so it does not dispatch nested scroll
            // events to a parent.
            isNestedScrollingEnabled = false
            val adapter = BaseAdapter<RankItem>().apply {
                item(R.layout.item_rank, ::ViewHolder, { holder: ViewHolder, data: RankItem, _: Int -> holder.run {
                    // Each row uses the same medal images as the header for ranks 1 to 3, but
                    // shows any other ranking as its plain number, including 100 and above.
                    when (data.ranking) {
                        1 -> itemView.findViewById<ImageView>(R.id.iv_rank)
                            .setImageResource(R.drawable.turkey_wallet_rank1)
                        2 -> itemView.findViewById<ImageView>(R.id.iv_rank)
                            .setImageResource(R.drawable.turkey_wallet_rank2)
                        3 -> itemView.findViewById<ImageView>(R.id.iv_rank)
                            .setImageResource(R.drawable.turkey_wallet_rank3)
                        else -> itemView.findViewById<TextView>(R.id.tv_rank).text =
                            data.ranking.toString()
                    }

                    itemView.findViewById<TextView>(R.id.tv_integral).text =
                        formatAmount(data.point)
                    itemView.findViewById<TextView>(R.id.tv_name).text = data.staffName
                    itemView.findViewById<RoundedImageView>(R.id.riv_avatat).run {
                        ImageLoaders.userAvatarLoader()
                            .loadByUserId(context, data.staffId, this)
                    }
                } })
            }
            this.adapter = adapter

            // The load is requested before the observer is attached, and the dialog shown next is
            // hidden either by the success branch or by showEmptyView.
            walletViewModel.loadIntegralRank()
            loading.toggleVisibility(true)
            observe(walletViewModel.rankResource) { resource ->
                when (resource) {
                    is Resource.Success -> {

                        // A success with no data returns early and leaves both the list and the
                        // loading dialog as they are.
                        val info = resource.data ?: return@observe

                        // Both dates are formatted as month/day with a leading space and joined
                        // after a fixed label, giving a range such as " 03/01- 03/07".
                        val startTime = SimpleDateFormat(" MM/dd", Locale.SIMPLIFIED_CHINESE).format(
                            info.startTime
                        )
                        val endTime = SimpleDateFormat(" MM/dd", Locale.SIMPLIFIED_CHINESE).format(
                            info.endTime
                        )
                        this@RankActivity.findViewById<TextView>(R.id.tv_statistics_time).text =
                            "统计时间：$startTime-$endTime"
                        if (info.ranking.isNotEmpty()) {
                            // Null entries are dropped before the rows are handed to the adapter.
                            adapter.setData(info.ranking.filterNotNull())
                            loading.toggleVisibility(false)
                        } else {
                            showEmptyView()
                        }
                    }
                    is Resource.Error -> showEmptyView()
                }
            }

            startTime = System.currentTimeMillis()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        endTime = System.currentTimeMillis()
        // The duration is endTime minus startTime, in milliseconds.
        StatisticsManager.onEvent(
            "stay",
            "me_wallet_points",
            "startTime" to startTime,
            "endTime" to endTime,
            "duration" to endTime - startTime
        )
    }

    /**
     * Used both for an error and for an empty ranking, and it also closes the loading dialog.
     */
    private fun showEmptyView() {
        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        // The empty view takes the screen height minus the action bar and a further 147dp. For
        // example, a 2000px screen with a 168px action bar at density 3 gives 2000 - 168 - 441 =
        // 1391px.
        findViewById<LinearLayout>(R.id.ll_empty).layoutParams.height =
            resources.displayMetrics.heightPixels - actionBarSize - dip(147)
        loading.toggleVisibility(false)
    }

    companion object
}

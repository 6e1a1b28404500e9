/*
 * Shows a pick list of ActivityDetail items loaded through PosterViewModel and returns the tapped
 * one to the caller. onCreate sets up a RecyclerView with a BaseAdapter, whose rows are built by
 * ViewHolderFactory and filled by ActivityItemBinder. It then starts the load and observes two
 * LiveData streams: the activities page fills the adapter or shows an empty layout, and the
 * loading flag shows or hides a loading dialog. A tap puts the item into the result intent and
 * finishes, so callers start this screen for a result.
 */
package com.syvonix.finocustomerservice.poster

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.ActivityDetail
import com.syvonix.finocustomerservice.poster.viewmodel.PosterViewModel
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

class ActivitiesActivity : BaseActivity() {

    /**
     * Created lazily on first use in onCreate and scoped to this activity, so the same
     * PosterViewModel instance survives configuration changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(PosterViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities)

        val toolbar = findViewById<Toolbar>(R.id.tb_activities)
        initToolBar(toolbar)

        val rvActivity = findViewById<RecyclerView>(R.id.rv_activity)
        rvActivity.layoutManager = LinearLayoutManager(rvActivity.context)
        rvActivity.addItemDecoration(dividerItemDecoration(rvActivity.context))

        val adapter = BaseAdapter<ActivityDetail>().apply {
            // Returns the tapped item under EXTRA_ACTIVITY with RESULT_OK and closes the screen;
            // the caller reads it in onActivityResult.
            item(R.layout.item_activity, ViewHolderFactory, ActivityItemBinder, onClick = { _, data, _ ->
                val intent = Intent()
                intent.putExtra("EXTRA_ACTIVITY", data)
                setResult(Activity.RESULT_OK, intent)
                finish()
            })
        }

        rvActivity.adapter = adapter

        val statusLayoutManager = StatusLayoutManager.Builder(rvActivity)
            .setEmptyLayout(R.layout.empty_activity)
            .setDefaultLayoutsBackgroundColor(Color.parseColor("#efeff4"))
            .build()

        viewModel.loadActivities()
        observe(viewModel.activities) {
            adapter.setData(it.content)
            if (it.content.isEmpty()) statusLayoutManager.showEmptyLayout()
        }

        val dialog = loadingDialog()
        observe(viewModel.loading) { dialog.toggleVisibility(it) }
    }

    /**
     * Stateless singletons passed to BaseAdapter as plain functions, so the same instances serve
     * every row.
     */
    private object ViewHolderFactory : (View) -> BaseAdapter.ViewHolder {

        override fun invoke(view: View): BaseAdapter.ViewHolder = BaseAdapter.ViewHolder(view)
    }

    private object ActivityItemBinder : (BaseAdapter.ViewHolder, ActivityDetail, Int) -> Unit {

        override fun invoke(holder: BaseAdapter.ViewHolder, data: ActivityDetail, position: Int) {
            // A null topic shows as a blank title rather than the text null. The location and time
            // lines get fixed label prefixes, and the time line reads startDate, a space, then
            // periodStart-periodEnd.
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = data.topic ?: ""
            holder.itemView.findViewById<TextView>(R.id.tv_location).text = "地点：${data.addr}"
            holder.itemView.findViewById<TextView>(R.id.tv_time).text = "时间：${data.startDate} ${data.periodStart}-${data.periodEnd}"
        }
    }

    companion object
}

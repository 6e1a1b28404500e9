/*
 * Lists groups from orderApi in a RecyclerView so the user can pick one, and returns the pick to
 * the caller as the EXTRA_GROUP result. The first page is fetched in onCreate and replaces the
 * adapter data. Later pages arrive through an EndlessRecyclerViewScrollListener and are appended.
 * The name passed in under EXTRA_GROUP decides which row shows a checked box, and every request is
 * added to onDestroyDisposer.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Group
import io.reactivex.functions.Consumer

class GroupActivity : BaseActivity() {

    companion object {
    }

    /**
     * Name of the currently chosen group, read once on first use; a row is checked only when its
     * name equals it.
     */
    private val group by lazy { intent.getStringExtra("EXTRA_GROUP") }

    private lateinit var groupAdapter: BaseAdapter<Group>

    lateinit var endless: EndlessRecyclerViewScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group)
        setSupportActionBar(findViewById(R.id.tb_group))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<RecyclerView>(R.id.rv_grouping).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(dividerItemDecoration(context))

            val adapter = BaseAdapter<Group>()

            adapter.item(R.layout.item_knowledge_select, ViewHolderConstructor, { holder, data, _ ->
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = data.name
                holder.itemView.findViewById<CheckBox>(R.id.cb_item).isChecked = group == data.name
            }, onClick = { holder, data, _ ->
                holder.itemView.findViewById<CheckBox>(R.id.cb_item).isChecked = !holder.itemView.findViewById<CheckBox>(R.id.cb_item).isChecked
                val intent = Intent().apply {
                     // Sends the whole Group back, not only its name, under the same key the
                     // activity reads its input from.
                     putExtra("EXTRA_GROUP", data)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            })

            this.adapter = adapter

            // Stored so the paging and initial-load callbacks, which run outside this apply block,
            // can reach the adapter.
            this@GroupActivity.groupAdapter = adapter

            // Loads the next page of groups while scrolling
            endless = EndlessRecyclerViewScrollListener(layoutManager!!, { page, _, _ ->
                onDestroyDisposer += orderApi
                        .fetchGroup(page + 1, 20)
                        .asyncIO()
                        .subscribe(Consumer {
                            // Appends the page; paging is marked finished once a response reports
                            // a count of zero.
                            groupAdapter.add(it.group)
                            endless.setHasMoreData(it.count > 0)
                        }, Consumer {})
            })
            addOnScrollListener(endless)
        }

        // Runs after endless has been assigned above, because its success callback calls
        // endless.resetState(); page 1 with 20 items replaces any rows already shown.
        onDestroyDisposer += orderApi
                .fetchGroup(1, 20)
                .asyncIO()
                .subscribe(Consumer {
                    groupAdapter.setData(it.group)
                    endless.resetState()
                }, IgnoreErrorConsumer)
    }

    /**
     * Back returns RESULT_CANCELED, so the caller keeps its previous selection.
     */
    override fun onBackPressed() {
        val intent = Intent().apply {
            // The original name is echoed back unchanged with the cancel.
            putExtra("EXTRA_GROUP", group)
        }
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

}

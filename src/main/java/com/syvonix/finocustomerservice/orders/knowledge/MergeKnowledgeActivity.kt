/*
 * Shows a toolbar with up navigation above a vertical, divided list of the Similarity entries
 * passed in the intent under "similarities", with each row showing its standard question. A row's
 * second handler opens MergeActivity with that row's Similarity and the WorkOrder received under
 * "order". onCreate must inflate the layout before initRecyclerView runs, because the synthetic
 * view references resolve against it.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import com.syvonix.finochat.components.recyclerview.item
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Similarity
import com.syvonix.finocustomerservice.model.WorkOrder
import kotlinx.android.synthetic.main.activity_merge_knowledge.*
import kotlinx.android.synthetic.main.item_similarity.view.*
import org.jetbrains.anko.startActivity

class MergeKnowledgeActivity : BaseActivity() {

    companion object {}

    /**
     * Read lazily from the intent, so the extra is looked up only when the first row handler
     * builds the MergeActivity extras.
     */
    private val order by lazy { intent.getParcelableExtra<WorkOrder>("order") }

    private val similarities by lazy {
        intent.getParcelableArrayListExtra<Similarity>(
            "similarities"
        )
    }

    private lateinit var similarityAdapter: BaseAdapter<Similarity>

    private fun initRecyclerView() {
        setSupportActionBar(tb_merge_knowledge)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        rv_question.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(dividerItemDecoration(context))
            similarityAdapter = BaseAdapter<Similarity>().apply {
                // The first lambda fills tv_name for each bound row. The second lambda ignores the
                // position and forwards the row's data together with the shared order.
                item(R.layout.item_similarity, ::ViewHolder, { data: Similarity, _: Int ->
                    itemView.tv_name.text = data.standardQuestion
                }, { data: Similarity, _: Int ->
                    startActivity<MergeActivity>("similarity" to data, "order" to order)
                })
            }.also { adapter = it }
            // Data is handed over only after the adapter is attached to rv_question, so the rows
            // render into the list that is already set up.
            similarityAdapter.setData(similarities)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_knowledge)
        initRecyclerView()
    }
}

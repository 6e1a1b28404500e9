/*
 * Shows a list of practice qualifications handed in by the launching intent. onCreate inflates the
 * layout, initViews builds the RecyclerView and its adapter, and loadQualifications then fills
 * that adapter from the intent's string list, so the two calls must run in that order.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.components.recyclerview.item
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Qualification
import kotlinx.android.synthetic.main.activity_practice_qualifications.*
import org.jetbrains.anko.dip

class PracticeQualificationsActivity : BaseActivity() {

    companion object

    /**
     * Assigned in initViews; reading it before that call throws.
     */
    private lateinit var qualificationsAdapter: BaseAdapter<Qualification>

    private fun loadQualifications() {
        intent?.let {
            it.getStringArrayListExtra("qualifications")?.let {
                // Each string gets a label numbered from one, so two strings become 资质1 and 资质2;
                // if the extra is absent, setData is never called.
                qualificationsAdapter.setData(it.mapIndexed { index, s ->
                    Qualification("资质${index + 1}", s)
                })
            }
        }
    }

    private fun initViews() {
        initToolBar(toolbar)

        rvQualifications.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(dividerItemDecoration(context, margin = context.dip(15)))
            qualificationsAdapter = BaseAdapter<Qualification>().apply {
                item(R.layout.item_qualification, { view -> BaseAdapter.ViewHolder(view) }, { item: Qualification, _: Int ->
                    itemView.findViewById<TextView>(R.id.tvCode).text = item.code
                    itemView.findViewById<TextView>(R.id.tvName).text = item.name
                })
                // Inside apply, this is the adapter, so this@run names the RecyclerView.
                this@run.adapter = this
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_qualifications)
        initViews()
        loadQualifications()
    }
}

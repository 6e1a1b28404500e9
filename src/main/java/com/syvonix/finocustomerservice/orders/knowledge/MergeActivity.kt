/*
 * Shows a knowledge page in a WebViewFragment and merges a work order's question into a similar
 * knowledge entry when the merge button is tapped. The work order and the similar entry come from
 * the intent extras "order" and "similarity". After a successful merge it shows a toast, posts a
 * WorkOrderEvent on RxBus, sends a closeKnowledge request and finishes without waiting for that
 * request.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.WebViewFragment
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.CloseKnowledgeReq
import com.syvonix.finocustomerservice.model.MergeKnowledgeReq
import com.syvonix.finocustomerservice.model.Similarity
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import io.reactivex.functions.Consumer

class MergeActivity : BaseActivity() {

    companion object {
    }

    private fun mergeKnowledge() {
        onDestroyDisposer += orderApi
                .mergeKnowledge(similarity.id, MergeKnowledgeReq(order.question!!))
                .asyncIO()
                .subscribe(Consumer {
                    Toast.makeText(this@MergeActivity, getString(R.string.merge_ok), Toast.LENGTH_SHORT).show()
                    RxBus.post(WorkOrderEvent(order))
                    // This request is not added to onDestroyDisposer, so the finish() just below
                    // does not cancel it; its errors go to MergeErrorLogger.
                    orderApi
                            .closeKnowledge(order.orderId, CloseKnowledgeReq(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, similarity.id))
                            .asyncIO()
                            .subscribe(Consumer {}, MergeErrorLogger)
                    finish()
                }, MergeErrorLogger)
    }


    /**
     * Both extras are read lazily, the first time onCreate touches them.
     */
    private val similarity by lazy { intent.getParcelableExtra<Similarity>("similarity") }
    private val order by lazy { intent.getParcelableExtra<WorkOrder>("order") }

    private lateinit var url: String

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge)
        setSupportActionBar(findViewById(R.id.tb_merge))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // An ended order shows its own page; any other shows the similar entry's page, so an open
        // order loads similarity.url.
        if (order.status.isEnded) {
            supportActionBar?.setTitle(getString(R.string.knowledge_base))
            url = order.url!!
        } else {
            supportActionBar?.setTitle(getString(R.string.knowledge_base))
            url = similarity.url
        }

        (supportFragmentManager.findFragmentById(R.id.wv_knowledge) as WebViewFragment).canGoBack = false

        (supportFragmentManager.findFragmentById(R.id.wv_knowledge) as WebViewFragment).loadUrl(url)

        // Each tap sends a new merge request; nothing here disables the button while one is
        // running.
        findViewById<Button>(R.id.bt_merge).setOnClickListener { mergeKnowledge() }

    }
}

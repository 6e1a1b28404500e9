package com.syvonix.finocustomerservice.record

import android.os.Bundle
import android.os.Parcelable
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.router.RouterMap
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import kotlinx.android.synthetic.main.activity_record_detail.*
import org.jetbrains.anko.startActivity

/**
 * One record of "my service records" (the "order" extra, a WorkOrder): its type, status, customer
 * and note, with the note's editor and the order's chat history.
 */
class RecordDetailActivity : BaseActivity() {

    private var order: WorkOrder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        show(intent.getParcelableExtra<Parcelable>("order") as WorkOrder)
        onDestroyDisposer.add(RxBus.asObservable().ofType(WorkOrderEvent::class.java)
            .filter { it.order.orderId == order?.orderId }
            .subscribe { show(it.order) })
        bt_note.setOnClickListener { startActivity<EditRemarkActivity>("order" to order) }
        bt_chat_history.setOnClickListener {
            val order = order!!
            ARouter.getInstance().build(RouterMap.CUSTOMERSERVICE_CHAT_HISTORY_ACTIVITY).withString("orderId", order.orderId)
                .withString("staffId", order.staffId).withString("roomId", order.roomId)
                .withString("timestamp", order.createTime.toString()).navigation(this)
        }
    }

    private fun show(order: WorkOrder) {
        this.order = order
        tv_order_type.text = order.orderTypeName
        tv_status.text = order.orderStatusName
        tv_customer.text = order.retail?.name
        tv_note.text = order.note
    }
}

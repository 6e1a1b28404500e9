package com.syvonix.finocustomerservice.orders.transorder

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.TransOrderSuccess
import org.jetbrains.anko.startActivity

/**
 * Transfers the order of a customer-service room: the staff picks colleagues or groups, and the
 * chosen screen submits the transfer. Once it succeeds (TransOrderSuccess) this screen returns
 * RESULT_OK to the room, which then closes.
 */
@Route(path = "/finocustomerservice/turnOrderActivity")
class TurnOrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_turn_order)
        initToolBar(findViewById<Toolbar>(R.id.tb_turn_order), getString(R.string.csstaff_turn_order))
        val extras = arrayOf(
            "roomId" to intent.getStringExtra("roomId"),
            "orderId" to intent.getStringExtra("orderId"),
            "retailId" to intent.getStringExtra("retailId")
        )
        findViewById<LinearLayout>(R.id.ll_turn_staff).setOnClickListener { startActivity<TurnToStaffActivity>(*extras) }
        findViewById<LinearLayout>(R.id.ll_turn_group).setOnClickListener { startActivity<TurnToGroupActivity>(*extras) }
        onDestroyDisposer.add(RxBus.asObservable().filter { it is TransOrderSuccess }.subscribe {
            setResult(Activity.RESULT_OK)
            finish()
        })
    }
}

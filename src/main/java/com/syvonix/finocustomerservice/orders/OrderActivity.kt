package com.syvonix.finocustomerservice.orders

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.OrderGroup

/**
 * The order pool of one group (grab or dispatch, extra "orderGroup"), opened from the work bench,
 * the discover feed and the order notification; an optional "orderType" goes to the tabs.
 */
@Route(path = "/finocustomerservice/orderActivity")
class OrderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        val orderGroup = intent.getIntExtra("orderGroup", OrderGroup.GRAB.value)
        initToolBar(findViewById<Toolbar>(R.id.tb_order),
            getString(if (orderGroup == OrderGroup.DISPATCH.value) R.string.csstaff_dispatch_pool else R.string.csstaff_grab_pool))
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_orders, OrderTabFragment().apply { arguments = intent.extras ?: Bundle() })
                .commit()
        }
    }
}

package com.syvonix.finocustomerservice.mine

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.CustomerServiceApi
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.PersonalDetail
import org.jetbrains.anko.startActivity

/**
 * One consultant's public details (name, role, company, department, phone), opened from a staff
 * card in a chat with the consultant's user id.
 */
@Route(path = "/finocustomerservice/consultantDetailActivity")
class ConsultantDetailActivity : BaseActivity() {

    companion object {
        fun start(context: Context, userId: String?) {
            context.startActivity<ConsultantDetailActivity>("userId" to userId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consultant_detail)
        initToolBar(findViewById<Toolbar>(R.id.tb_consultant))
        val userId = intent.getStringExtra("userId") ?: return
        // Mask 2: showMerchant follows the configured business type.
        @Suppress("UNCHECKED_CAST")
        val details = CustomerServiceApi.OrderApi.getStaffDetails(orderApi, userId, false, 2, null) as io.reactivex.Single<PersonalDetail>
        onDestroyDisposer.add(details.asyncIO().subscribe({
            findViewById<TextView>(R.id.tv_consultant_name).setContent(it.name)
            findViewById<TextView>(R.id.tv_consultant_role).setContent(it.roles?.firstOrNull())
            findViewById<TextView>(R.id.tv_consultant_company).setContent(it.company?.name)
            findViewById<TextView>(R.id.tv_consultant_department).setContent(it.department)
            findViewById<TextView>(R.id.tv_consultant_phone).setContent(it.phone)
        }, { Log.e("ConsultantDetailActivity", "getStaffDetails", it) }))
    }
}

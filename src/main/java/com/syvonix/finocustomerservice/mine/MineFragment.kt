/*
 * Shows the signed-in employee's profile page: a business card, feature entries and shortcuts to
 * other screens. When the view is created, it subscribes to the shared view model's employee
 * stream; each emitted Worker is kept for the click handlers, saved to Preferences as an Employee
 * JSON, and drawn into one of two card layouts. Each resume asks the view model to fetch the
 * worker again and queries orderApi's feature switches, which show or hide the transit policy and
 * add staff rows. Subscriptions go to onDestroyDisposer.
 */
package com.syvonix.finocustomerservice.mine

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.model.swan.Employee
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.repository.Preferences
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Worker
import com.syvonix.finocustomerservice.record.MyRecordActivity
import com.syvonix.finocustomerservice.wallet.WalletActivity
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.support.v4.startActivity

/**
 * Registered with ARouter under this path, so other modules can look up the fragment by path
 * without a compile-time reference.
 */
@Route(path = "/finocustomerservice/employeeFragment")
class MineFragment : BaseFragment() {

    companion object {
        private const val TAG = "EmployeeFragment"
    }

    private val viewModel by lazy {
        // The view model is scoped to the host activity, so this fragment shares one
        // EmployeeViewModel with the activity and its other fragments. Because the delegate is
        // lazy, the activity must be attached the first time the property is read.
        ViewModelProviders.of(activity!!).get(EmployeeViewModel::class.java)
    }

    /**
     * Stays null until the first employee emission; the click handlers read it when tapped, so
     * they see the latest value or fall back to defaults.
     */
    private var worker: Worker? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Fetching again on every resume lets edits made on the detail screens show up when the
        // user returns, through the employee subscription set up in onViewCreated.
        viewModel.fetchWorker()
        onDestroyDisposer.add(orderApi.appSwitch().asyncIO().subscribe({
            ll_mine_transit_policy.visibility = if (it.feature.isInTransitPolicy) View.VISIBLE else View.GONE
            ll_mine_add_staff.visibility = if (it.feature.isOnlineStaffs) View.VISIBLE else View.GONE
        }, { Log.e(TAG, "switch", it) }))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        onDestroyDisposer.add(viewModel.employee.asyncIO().subscribe({
            worker = it
            // A permission flag is true if any role has a value above zero, e.g.
            // createProductPermission values 0 and 2 give true. A null employeeNo or phone is
            // stored as an empty string.
            val adviser = Employee(
                it.id,
                it.employeeNo ?: "",
                it.name,
                it.avatar,
                it.groupNumber,
                it.permissionRoles.map { it.createProductPermission }.any { it > 0 },
                it.permissionRoles.map { it.timelinePermission }.any { it > 0 },
                it.phone ?: ""
            )
            Preferences.setEmployee(adviser.toJson())
            // The QR code entry is shown only when zoneStatus is exactly 1.
            ll_mine_qrcode.visibility = if (it.zoneStatus == 1) View.VISIBLE else View.GONE
            // The wallet needs both a non-experience account and the swan isWallet flag in the app
            // config.
            ll_mine_wallet.visibility = if(!it.isExperience && ServiceFactory.getInstance().options.appConfig.swan.isWallet) View.VISIBLE else View.GONE
            // Without a current session the id is empty. Avatars are loaded by this session user
            // id, not from the worker's avatar field.
            val myUserId = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId ?: ""
            // The card template decides which of the two card layouts is shown
            if (it.visitingCardDetail?.template == "classic") {
                card_business.visibility = View.GONE
                card_classic.visibility = View.VISIBLE

                ImageLoaders.userAvatarLoader().loadByUserId(iv_avatar.context, myUserId, iv_avatar)
                tv_name.text = it.name
                // Only the first role is shown, and only when the list is non-empty and showJob is
                // set.
                if(!it.roles.isNullOrEmpty() && it.showJob) {
                    tv_role.setContent(it.roles?.get(0))
                    tv_role.visibility = View.VISIBLE
                } else {
                    tv_role.setContent(null)
                    tv_role.visibility = View.GONE
                }
                tv_phone.setContent(it.phone)
                tv_phone.visibility = if(it.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
                tv_no.setContent(it.practiceNum)
                tv_no.visibility = if(it.practiceNum.isNullOrEmpty()) View.GONE else View.VISIBLE
                tv_department.setContent(it.department)
                // The department is hidden either when it is empty or when showGroup is false.
                tv_department.visibility = if(it.department.isNullOrEmpty() || !it.showGroup) View.GONE else View.VISIBLE
                tv_company.setContent(it.company?.name)
                tv_company.visibility = if(it.company?.name.isNullOrEmpty()) View.GONE else View.VISIBLE
            } else {
                card_business.visibility = View.VISIBLE
                card_classic.visibility = View.GONE
                ImageLoaders.userAvatarLoader().loadByUserId(iv_business_avatar.context, myUserId, iv_business_avatar)
                tv_business_name.text = it.name
                if(!it.roles.isNullOrEmpty() && it.showJob) {
                   tv_business_role.setContent(it.roles?.get(0))
                   tv_business_role.visibility = View.VISIBLE
                } else {
                    tv_business_role.setContent(null)
                    tv_business_role.visibility = View.GONE
                }
                tv_business_phone.setContent(it.phone)
                tv_business_phone.visibility = if(it.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
                tv_business_no.setContent(it.practiceNum)
                tv_business_no.visibility = if(it.practiceNum.isNullOrEmpty()) View.GONE else View.VISIBLE
                // The container row uses the same emptiness test as its text, so an empty practice
                // number hides the whole row.
                ll_business_no.visibility = if(it.practiceNum.orEmpty().isNotEmpty()) View.VISIBLE else View.GONE
                tv_business_department.setContent(it.department)
                tv_business_department.visibility = if(it.department.isNullOrEmpty() || !it.showGroup) View.GONE else View.VISIBLE
                tv_business_company.setContent(it.company?.name)
                tv_business_company.visibility = if(it.company?.name.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }, { Log.e(TAG, "employee", it) }))
        ll_mine_transit_policy.setOnClickListener {
            startApplet(
                context!!,
                "adviser_zone",
                "/pages/public/docking",
                "page=TRANSIT_POLICY"
            )
        }
        ll_mine_add_staff.setOnClickListener {
            // The !! throws if no session exists at tap time, and that id is passed as the fcid
            // query.
            startApplet(
                context!!,
                "adviser_zone",
                "/pages/kunlun/memberlist/memberlist",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
        }
    }

    /**
     * Handlers are bound once per view and read worker only when tapped, so they work before the
     * first emission.
     */
    private fun bindClickListeners() {
        tv_edit_card.setOnClickListener {
            // A null worker or a false isExperience opens the regular detail screen.
            if (worker?.isExperience == true) {
                startActivity<TrialPersonalDetailActivity>()
            } else {
                startActivity<PersonalDetailActivity>()
            }
            StatisticsManager.onEvent("click", "me_profile_edit")
        }
        ll_mine_wallet.setOnClickListener {
            startActivity<WalletActivity>()
            StatisticsManager.onEvent("click", "me_wallet")
        }
        ll_mine_record.setOnClickListener {
            startActivity<MyRecordActivity>()
            StatisticsManager.onEvent("click", "me_myrecord")
        }
        ll_order_status.setOnClickListener {
            // Until a worker has loaded, power and online are both passed as true.
            EmployeeStatusActivity.start(
                activity!!,
                worker?.power ?: true,
                worker?.online ?: true
            )
            StatisticsManager.onEvent("click", "me_power")
        }
        ll_mine_qrcode.setOnClickListener {
            startActivity<MyQrCodeActivity>()
            StatisticsManager.onEvent("click", "me_profile_qrcode")
        }
        settingsContainer.setOnClickListener {
            startActivity<SettingsActivity>()
            StatisticsManager.onEvent("click", "me_setting")
        }
    }
}

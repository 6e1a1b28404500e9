/*
 * Screen for handing an order over to other staff members. It takes roomId, orderId and retailId
 * from the intent, hosts a StaffFragment and a search fragment, and shares one activity-scoped
 * TurnOrderViewModel with them. initViews wires the toolbar, fragments and confirm button, and
 * keeps the selection summary in step with selectedStaffs. It also shows a loading dialog until
 * staffsSubject emits. Confirming calls submitTurnOrder. On a PlaceholderItem result the screen
 * shows a toast, posts TransOrderSuccess on RxBus and finishes; a Failure shows its error text.
 */
package com.syvonix.finocustomerservice.orders.transorder

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.throwable2CommonRsp
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.TransOrderSuccess

class TurnToStaffActivity : BaseActivity() {

    private lateinit var loading: Dialog
    /**
     * Set on the first submit so that later taps on confirm reuse one subscription to
     * turnResultSubject instead of adding another each time.
     */
    private var turnResultSubscribed = false

    private val viewModel by lazy { ViewModelProviders.of(this).get(TurnOrderViewModel::class.java) }
    private val roomId by lazy { intent.getStringExtra("roomId") }
    private val orderId by lazy { intent.getStringExtra("orderId") }
    private val retailId by lazy { intent.getStringExtra("retailId") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person)

        initViews()
    }

    private fun updateSelectedDesc(
        groups: Set<String>, staffs: Set<String>
    ) {
        // Chooses the summary by which sets are non-empty. For example, no groups and 2 staff use
        // person_select_only_indicator with 2. When both sets are empty the text is blank.
        val desc = when {
            groups.isEmpty() && staffs.isEmpty() -> {
                ""
            }
            groups.isNotEmpty() && staffs.isEmpty() -> {
                getString(R.string.group_select_only_indicator, groups.size)
            }
            groups.isEmpty() && staffs.isNotEmpty() -> {
                getString(R.string.person_select_only_indicator, staffs.size)
            }
            else -> {
                getString(R.string.group_select_indicator, groups.size, staffs.size)
            }
        }
        findViewById<TextView>(R.id.tv_selected_desc).text = desc
        // With nothing selected (0 + 0), the confirm button is disabled.
        findViewById<Button>(R.id.bt_confirm).isEnabled = (groups.size + staffs.size > 0)
    }

    @SuppressLint("CheckResult")
    private fun initViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.tb_person))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.ask_for_friends)

        showPersonFragment()

        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener { showSearchFragment() }

        // Each click that noMoreClick(3000) lets through triggers one submit.
        findViewById<Button>(R.id.bt_confirm).noMoreClick(3000)
            .subscribe {
                submitTurnOrder()
            }

        // Calls StaffFragment's onResume directly when the back stack changes. Adding or popping
        // the search fragment does not move StaffFragment through its own lifecycle.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment =
                supportFragmentManager.findFragmentByTag(StaffFragment::class.java.name)
            (fragment as? StaffFragment)?.onResume()
        }

        loading = loadingDialog()

        observe(viewModel.selectedStaffs) {
            // Only staff selection is observed here, so the summary is always built with an empty
            // group set.
            val emptySet = emptySet<String>()
            updateSelectedDesc(emptySet, it)
        }

        // The dialog is shown at the end of setup and is dismissed on every emission of
        // staffsSubject.
        viewModel.refreshOnlineStatus()

        viewModel.staffsSubject.subscribe {
            loading.dismiss()
        }.apply {
            onDestroyDisposer.add(this)
        }

        loading.show()
    }

    private fun showPersonFragment() {
        val fragment =
            supportFragmentManager.findFragmentByTag(StaffFragment::class.java.name)
        // Looks up the fragment by its class-name tag and shows it if it exists. Otherwise it adds
        // the fragment under that tag, so later lookups find it. This add is not on the back
        // stack.
        fragment ?: kotlin.run {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, StaffFragment(), StaffFragment::class.java.name)
                .commit()
            return
        }
        supportFragmentManager.beginTransaction().show(fragment).commit()
    }

    private fun showSearchFragment() {
        val fragment =
            supportFragmentManager.findFragmentByTag(TurnOrderSearchFragment::class.java.name)
        fragment ?: kotlin.run {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_search, TurnOrderSearchFragment().apply {
                    setSearchType(100)
                }, TurnOrderSearchFragment::class.java.name)
                .addToBackStack(null)
                .commit()
            return
        }
        supportFragmentManager.beginTransaction().show(fragment).commit()
    }

    private fun submitTurnOrder() {

        // Copying into locals lets the null check smart-cast them. Lazy-delegated properties
        // cannot be smart-cast.
        val orderId = orderId
        val roomId = roomId
        if (orderId.isNullOrEmpty() || roomId.isNullOrEmpty()) return

        // Throws if selectedStaffs has never held a value. An empty selection submits nothing.
        val selectedStaffs = viewModel.selectedStaffs.value!!
        if (selectedStaffs.isEmpty()) return

        // Throws if there is no current session.
        val myUserId = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId

        // retailId is passed through without a check and may be null.
        viewModel.submitTurnOrder(orderId, roomId, retailId, myUserId)

        if (turnResultSubscribed) return
        turnResultSubscribed = true

        viewModel.turnResultSubject.asyncIO().subscribe({ result ->
            if (result is PlaceholderItem) {
                Toast.makeText(this, getString(R.string.turn_order_succeed), Toast.LENGTH_SHORT)
                    .show()
                RxBus.post(TransOrderSuccess())
                finish()
            } else if (result is Failure) {
                val error = result.error.throwable2CommonRsp()?.error
                // If no error text can be extracted from the failure, nothing is shown.
                error ?: return@subscribe
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }
        }, { Log.e("TurnOrderActivity", it.localizedMessage) }).apply {
            onDestroyDisposer.add(this)
        }

    }

}

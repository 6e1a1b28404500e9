/*
 * Lets the user pick groups to hand an order over to, then submits that transfer. The order, room
 * and retail ids come lazily from intent extras. A group list fragment fills the main container,
 * and a search fragment can be stacked over it; the view model's selectedGroups drives the summary
 * label and the confirm button. Confirm calls submitTurnOrder, which sends the request through the
 * view model and subscribes once to turnResultSubject. A PlaceholderItem result posts
 * TransOrderSuccess on RxBus and closes the screen, while a Failure shows the server's error text.
 */
package com.syvonix.finocustomerservice.orders.transorder

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.throwable2CommonRsp
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.TransOrderSuccess
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.util.Log

class TurnToGroupActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra keys a caller must use; an absent extra makes the matching lazy id null.
         */
        private const val EXTRA_ROOM_ID = "roomId"
        private const val EXTRA_ORDER_ID = "orderId"
        private const val EXTRA_RETAIL_ID = "retailId"

    }

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(TurnOrderViewModel::class.java)
    }

    private val orderId by lazy {
        intent.getStringExtra(EXTRA_ORDER_ID)
    }

    private val roomId by lazy {
        intent.getStringExtra(EXTRA_ROOM_ID)
    }

    private val retailId by lazy {
        intent.getStringExtra(EXTRA_RETAIL_ID)
    }

    private lateinit var loading: Dialog
    /**
     * Keeps repeated confirm presses from adding further subscribers, each of which would toast
     * and post for the same result.
     */
    private var turnResultSubscribed = false

    @SuppressLint("CheckResult")
    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.tb_person)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.ask_for_teams)

        showGroupListFragment()

        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener { showSearchFragment() }
        findViewById<Button>(R.id.bt_confirm).run {
            noMoreClick(3000)
                    .subscribe({ submitTurnOrder() })
        }

        // On every back-stack change, such as popping the search fragment, the list fragment's
        // onResume is called directly.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentByTag(GroupListFragment::class.java.name)
            if (fragment is GroupListFragment) {
                fragment.onResume()
            }
        }
        loading = loadingDialog()


        // Staff are always passed as empty here, so the label shows either nothing or the
        // group-only form.
        observe(viewModel.selectedGroups) {
            onSelectionChanged(it, emptySet())
        }
        viewModel.refreshOnlineStatus()

        onDestroyDisposer += viewModel.groupsSubject.subscribe {
            loading.dismiss()
        }
        loading.show()
    }


    /**
     * Looks up by tag first, so an instance restored after recreation is shown rather than added a
     * second time.
     */
    private fun showGroupListFragment() {
        var fragment = supportFragmentManager.findFragmentByTag(GroupListFragment::class.java.name)
        if (fragment == null) {
            fragment = GroupListFragment()
            supportFragmentManager.beginTransaction().add(R.id.container, fragment, GroupListFragment::class.java.name).commit()
        } else {
            supportFragmentManager.beginTransaction().show(fragment).commit()
        }
    }

    private fun showSearchFragment() {
        var fragment = supportFragmentManager.findFragmentByTag(TurnOrderSearchFragment::class.java.name)
        if (fragment == null) {
            fragment = TurnOrderSearchFragment()
            (fragment as? TurnOrderSearchFragment)?.setSearchType(200)
            // Only the search fragment goes on the back stack, so Back removes it and leaves the
            // list in place.
            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_search, fragment, TurnOrderSearchFragment::class.java.name)
                    .addToBackStack(null)
                    .commit()
        } else {
            supportFragmentManager.beginTransaction().show(fragment).commit()
        }
    }

    private fun onSelectionChanged(groups: Set<String>, staffs: Set<String>) {
        val groupSize = groups.size
        val userSize = staffs.size
        // For example, 2 groups and 0 staff gives group_select_only_indicator filled with 2, and 0
        // and 0 gives empty text.
        val desc = if (groupSize == 0 && userSize == 0) {
            ""
        } else if (groupSize != 0 && userSize == 0) {
            getString(R.string.group_select_only_indicator, groupSize)
        } else if (groupSize == 0 && userSize != 0) {
            getString(R.string.person_select_only_indicator, userSize)
        } else {
            getString(R.string.group_select_indicator, groupSize, userSize)
        }

        findViewById<TextView>(R.id.tv_selected_desc).text = desc

        // Confirm stays disabled until at least one group or staff member is selected.
        findViewById<Button>(R.id.bt_confirm).isEnabled = groupSize + userSize > 0
    }

    private fun submitTurnOrder() {
        val orderId = orderId
        val roomId = roomId
        // With either id missing, the press does nothing and gives no feedback.
        if (orderId.isNullOrEmpty() || roomId.isNullOrEmpty()) {
            return
        }
        // Requires selectedGroups to already hold a value; an empty set also ends here without a
        // request.
        val selectedGroups = viewModel.selectedGroups.value!!
        if (selectedGroups.isEmpty()) {
            return
        }
        val operatorId = retailId
        // Needs an active session; the operator is the retail extra, which may be null.
        val operateeId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        viewModel.submitTurnOrder(orderId, roomId, operatorId, operateeId)

        // The request above is still sent on every press; only the result subscription is made
        // once.
        if (turnResultSubscribed) return
        turnResultSubscribed = true

        onDestroyDisposer += viewModel.turnResultSubject.asyncIO()
                .subscribe({
                    when (it) {
                        is PlaceholderItem -> {
                            toast(getString(R.string.turn_order_succeed))
                            RxBus.post(TransOrderSuccess())
                            finish()
                        }
                        is Failure -> {
                            val commonRsp = it.error.throwable2CommonRsp()
                            // A toast appears only when the converted response carries error text.
                            commonRsp?.error?.apply { toast(this) }
                        }
                    }
                }, { Log.e("TurnOrderActivity", it.localizedMessage) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person)
        // Runs after setContentView, because initViews looks up views in that layout.
        initViews()
    }
}

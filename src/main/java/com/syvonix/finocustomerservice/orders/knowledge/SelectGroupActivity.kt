/*
 * Lets the user pick groups from GroupListFragment, or from a TurnOrderSearchFragment layered into
 * fl_search, and turns the chat question into a knowledge work order assigned to them. The
 * selection lives in TurnOrderViewModel.selectedGroups; observing it updates the summary text and
 * enables the confirm button. Confirming builds a CreateKnowledgeReq from the intent's question
 * and roomId, the current user id, the last known location and the selected groups. On success it
 * toasts, posts a WorkOrderEvent on RxBus, finishes and records a statistics event.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.lastKnowLocation
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.CreateKnowledgeReq
import com.syvonix.finocustomerservice.model.GroupOnline
import com.syvonix.finocustomerservice.model.Location
import com.syvonix.finocustomerservice.model.WorkOrder
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import com.syvonix.finocustomerservice.orders.transorder.GroupListFragment
import com.syvonix.finocustomerservice.orders.transorder.TurnOrderSearchFragment
import com.syvonix.finocustomerservice.orders.transorder.TurnOrderViewModel
import kotlinx.android.synthetic.main.activity_person.*
import io.reactivex.functions.Consumer

class SelectGroupActivity : BaseActivity() {

    /**
     * ViewModelProviders.of(this) scopes the model to this activity, so any fragment that requests
     * it through the activity gets the same selection state.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(TurnOrderViewModel::class.java) }

    private val roomId by lazy { intent.getStringExtra("roomId") }

    private val question by lazy { intent.getStringExtra("question") }

    private fun submitKnowledge() {
        // The !! throws if there is no current session, so submitting requires a logged-in user.
        createKnowledge(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
    }

    private fun createKnowledge(personDescription: String) {
        // With no known location, both coordinates are passed to Location as null rather than
        // skipping the request.
        val location = lastKnowLocation(this)
        val loc = Location(location?.longitude, location?.latitude)
        // This takes a snapshot of the set as a list. It is null when selectedGroups has never
        // been set.
        val groups = viewModel.selectedGroups.value?.toList()
        onDestroyDisposer.add(
            orderApi
                .createKnowledge(
                    CreateKnowledgeReq(
                        question,
                        roomId,
                        "",
                        personDescription,
                        loc,
                        emptyList(),
                        groups
                    )
                )
                .asyncIO()
                .onError {
                    // Shows the error object's error text as a toast. The throwable consumer
                    // passed to subscribe only logs.
                    Toast.makeText(this@SelectGroupActivity, it.error, Toast.LENGTH_SHORT).show()
                }
                .subscribe(Consumer<WorkOrder> {
                    Toast.makeText(
                        this@SelectGroupActivity,
                        getString(R.string.turn_order_succeed),
                        Toast.LENGTH_SHORT
                    ).show()
                    RxBus.post(WorkOrderEvent(it))
                    // finish() does not end this lambda, so the statistics event below is still
                    // recorded with the new order's id.
                    finish()
                    StatisticsManager.onEvent("done", "msg_room_transfer_knowledge" ,"id" to it.orderId)
                }, CreateKnowledgeErrorHandler)
        )
    }

    /**
     * Assigned in initView before it is shown, and dismissed by the groupsSubject subscription.
     */
    private lateinit var loading: Dialog


    /**
     * Covers the subscribe result from noMoreClick, which is not added to onDestroyDisposer.
     */
    @SuppressLint("CheckResult")
    private fun initView() {
        setSupportActionBar(tb_person)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.ask_for_teams)
        showGroupFragment()
        ll_search.setOnClickListener {
            showSearchFragment()
        }
        // submitKnowledge runs on each emission of the stream that noMoreClick(6000) returns for
        // the confirm button.
        bt_confirm.noMoreClick(6000).subscribe {
            submitKnowledge()
        }

        // Refresh the group list whenever the back stack changes (e.g. the search page is closed)
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // Uses the same class-name tag as showGroupFragment. The safe cast makes this a
                // no-op when the list fragment is absent.
                val fragment = supportFragmentManager.findFragmentByTag(GroupListFragment::class.java.name)
                (fragment as? GroupListFragment)?.onResume()
            }

        })

        loading = loadingDialog()

        observe(viewModel.selectedGroups) {
            // Staff are always passed as empty here, so only the empty case or the groups-only
            // case can apply. For example, 3 groups gives the group-only text with 3.
            updateSelectionIndicator(it, emptySet())
        }

        viewModel.refreshOnlineStatus()
        // Every emission of groupsSubject dismisses the dialog, which is shown right after this
        // subscription is registered.
        onDestroyDisposer.add(viewModel.groupsSubject.subscribe(Consumer<List<GroupOnline>> {
            loading.dismiss()
        }))
        loading.show()
    }

    private fun updateSelectionIndicator(
        groups: Set<String>,
        staffs: Set<String>
    ) {
        // The four branches cover none, groups only, staff only and both. Each format string
        // receives the matching set sizes.
        val indicator = if (groups.isEmpty() && staffs.isEmpty()) {
            ""
        } else if (groups.isNotEmpty() && staffs.isEmpty()) {
            getString(R.string.group_select_only_indicator, groups.size)
        } else if (groups.isEmpty() && staffs.isNotEmpty()) {
            getString(R.string.person_select_only_indicator, staffs.size)
        } else {
            getString(R.string.group_select_indicator, groups.size, staffs.size)
        }
        tv_selected_desc.text = indicator
        // Confirming is possible only with at least one selection. For example, 0 + 0 disables the
        // button.
        bt_confirm.isEnabled = groups.size + staffs.size > 0
    }

    private fun showSearchFragment() {
        val searchFragment = supportFragmentManager.findFragmentByTag(TurnOrderSearchFragment::class.java.name)
        // Only the first opening adds the fragment and pushes a back-stack entry. Later openings
        // just show the existing instance.
        if (searchFragment == null) {
            supportFragmentManager.beginTransaction().run {
                add(R.id.fl_search, TurnOrderSearchFragment().apply {
                    setSearchType(200)
                }, TurnOrderSearchFragment::class.java.name)
                addToBackStack(null)
                commit()
            }
        } else {
            supportFragmentManager.beginTransaction().run {
                show(searchFragment)
                commit()
            }
        }
    }

    private fun showGroupFragment() {
        val fragment = supportFragmentManager.findFragmentByTag(GroupListFragment::class.java.name)
        if (fragment == null) {
            supportFragmentManager.beginTransaction().run {
                // The list is added without a back-stack entry, so pressing back never pops it.
                add(R.id.container, GroupListFragment(), GroupListFragment::class.java.name)
                commit()
            }
        } else {
            supportFragmentManager.beginTransaction().run {
                show(fragment)
                commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person)
        initView()
    }

    private object CreateKnowledgeErrorHandler : Consumer<Throwable> {
        /**
         * Logs the failure under a fixed tag. No toast or other UI change happens here.
         */
        override fun accept(e: Throwable) {
            Log.e("EditorSelectActivity", "createKnowledge", e)
        }

    }
}

/*
 * Screen where the user picks staff members and then creates a knowledge work order from the room
 * id and question in the launching intent. StaffFragment fills the main container. The search
 * fragment is layered into fl_search and put on the back stack. The activity-scoped
 * TurnOrderViewModel holds the selected staffs, which drive the description text and whether
 * confirm is enabled. Confirm reads the session user, the last known location and the selected
 * staffs, then calls orderApi.createKnowledge. Success posts a WorkOrderEvent, finishes the screen
 * and records a statistics event. All subscriptions are added to onDestroyDisposer.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import android.app.Dialog
import android.os.Bundle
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
import com.syvonix.finochat.utils.lastKnowLocation
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.CreateKnowledgeReq
import com.syvonix.finocustomerservice.model.Location
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import com.syvonix.finocustomerservice.orders.transorder.StaffFragment
import com.syvonix.finocustomerservice.orders.transorder.TurnOrderSearchFragment
import com.syvonix.finocustomerservice.orders.transorder.TurnOrderViewModel
import kotlinx.android.synthetic.main.activity_person.*
import org.jetbrains.anko.toast

class SelectStaffActivity : BaseActivity() {
  /**
   * Resolved lazily because ViewModelProviders.of(this) needs the activity attached, which it is
   * not during construction.
   */
  private val viewModelLazy = lazy {
    ViewModelProviders.of(this).get(TurnOrderViewModel::class.java)
  }
  private val viewModel by viewModelLazy

  private val roomIdLazy = lazy {
    // Read on first use and null when the extra is absent; it goes into the request unchanged.
    intent.getStringExtra("roomId")
  }
  private val roomId by roomIdLazy

  private val questionLazy = lazy {
    intent.getStringExtra("question")
  }
  private val question by questionLazy

  /**
   * Assigned in setupViews before the staffsSubject subscription that dismisses it, so that
   * callback never meets an uninitialised lateinit.
   */
  private lateinit var loading: Dialog

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_person)

    setupViews()
  }

  private fun setupViews() {
    setSupportActionBar(tb_person)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.ask_for_friends)

    showStaffFragment()

    ll_search.setOnClickListener {
      showSearchFragment()
    }

    // The click stream is kept in onDestroyDisposer, so it stops delivering taps to
    // submitKnowledge once the activity is destroyed.
    bt_confirm
      .noMoreClick(3000)
      .subscribe {
        submitKnowledge()
      }
      .let { onDestroyDisposer.add(it) }

    // On each back stack change, such as popping the search fragment, StaffFragment.onResume is
    // called directly. StaffFragment sits in another container, so that transaction gives it no
    // lifecycle callback of its own.
    supportFragmentManager.addOnBackStackChangedListener(object :
      FragmentManager.OnBackStackChangedListener {
      override fun onBackStackChanged() {
        val fragment = supportFragmentManager.findFragmentByTag(StaffFragment::class.java.name)
        (fragment as? StaffFragment)?.onResume()
      }
    })

    loading = loadingDialog()
    // Only staffs are observed and groups are always passed empty. Three selected staffs give
    // person_select_only_indicator with 3, and none gives a blank text.
    observe(viewModel.selectedStaffs) { staffs ->
      updateSelectedDesc(setOf(), staffs)
    }
    viewModel.refreshOnlineStatus()
    viewModel.staffsSubject.subscribe {
      loading.dismiss()
    }.let { onDestroyDisposer.add(it) }
    // Shown after subscribing, so the dialog stays up until staffsSubject emits.
    loading.show()
  }

  /**
   * Picks the text from which sets are non-empty. For example, groups=2 and staffs=0 give
   * group_select_only_indicator(2), and 2 and 3 give group_select_indicator(2, 3).
   */
  private fun updateSelectedDesc(groups: Set<String>, staffs: Set<String>) {
    val desc = when {
      groups.isEmpty() && staffs.isEmpty() -> ""
      groups.isNotEmpty() && staffs.isEmpty() -> getString(
        R.string.group_select_only_indicator,
        groups.size
      )
      groups.isEmpty() && staffs.isNotEmpty() -> getString(
        R.string.person_select_only_indicator,
        staffs.size
      )
      else -> getString(R.string.group_select_indicator, groups.size, staffs.size)
    }
    tv_selected_desc.text = desc
    // With 0 groups and 0 staffs the sum is 0, so confirm stays disabled.
    bt_confirm.isEnabled = groups.size + staffs.size > 0
  }

  private fun showSearchFragment() {
    val fragment = supportFragmentManager.findFragmentByTag(TurnOrderSearchFragment::class.java.name)
    // The first call adds the fragment, tagged by class name and on the back stack so Back removes
    // it. Later calls only show the existing instance.
    if (fragment == null) {
      val transaction = supportFragmentManager.beginTransaction()
      transaction.add(
        R.id.fl_search,
        TurnOrderSearchFragment().also {
          it.setSearchType(100)
        },
        TurnOrderSearchFragment::class.java.name
      )
      transaction.addToBackStack(null)
      transaction.commit()
    } else {
      val transaction = supportFragmentManager.beginTransaction()
      transaction.show(fragment)
      transaction.commit()
    }
  }

  private fun showStaffFragment() {
    val fragment = supportFragmentManager.findFragmentByTag(StaffFragment::class.java.name)
    // Added without addToBackStack, so Back never pops it. If the fragment manager already holds
    // one under the tag, for example after recreation, it is shown instead of duplicated.
    if (fragment == null) {
      val transaction = supportFragmentManager.beginTransaction()
      transaction.add(
        R.id.container,
        StaffFragment(),
        StaffFragment::class.java.name
      )
      transaction.commit()
    } else {
      val transaction = supportFragmentManager.beginTransaction()
      transaction.show(fragment)
      transaction.commit()
    }
  }

  private fun submitKnowledge() {
    val instance = ServiceFactory.getInstance()
    // The non-null assertion throws if there is no current session.
    val userId = instance.sessionManager.currentSession!!.myUserId
    createKnowledge(userId)
  }

  private fun createKnowledge(creator: String) {
    // Longitude and latitude become null when no last known location exists.
    val loc = lastKnowLocation(this)
    val location = Location(loc?.longitude, loc?.latitude)
    // Null when selectedStaffs holds no value.
    val members = viewModel.selectedStaffs.value?.toList()

    orderApi.createKnowledge(
      CreateKnowledgeReq(question, roomId, "", creator, location, members, emptyList())
    )
      .asyncIO()
      .onError {
        // API errors are toasted here, and throwables that reach subscribe go to ErrorLogger.
        toast(it.error)
      }
      .subscribe({ order ->
        toast(getString(R.string.turn_order_succeed))
        RxBus.post(WorkOrderEvent(order))
        // finish() only schedules teardown, so the statistics call below still runs with the new
        // order's id.
        finish()
        StatisticsManager.onEvent(
          "done",
          "msg_room_transfer_knowledge",
          "id" to order.orderId
        )
      }, ErrorLogger)
      .let { onDestroyDisposer.add(it) }
  }
}

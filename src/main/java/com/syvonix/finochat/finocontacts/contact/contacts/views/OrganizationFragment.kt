/*
 * Shows one level of a contacts directory, with its sub-branches and member users, and when
 * selectStatus is 2 keeps a select-all menu button in step with the host activity. The companion
 * builders store an id, type or bot type in the arguments. onCreateView reads these, builds the
 * adapter and calls loadData, which picks local external users, one branch, or a listing by type.
 * Every loader ends in showBranches on the main thread, which refills the shared users list before
 * the select-all state and the adapter are updated. Several methods cast the activity to
 * ContactsCallback unconditionally, so selection needs a host that implements it.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.contacts.model.FragmentCallback
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.contacts.adapter.OrganizationAdapter
import com.syvonix.finochat.finocontacts.contacts.adapter.SelectionCallback
import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.db.OrganizationUser
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.finocontacts_fragment_organization.*
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import java.net.SocketTimeoutException

/**
 * 通讯录组织架构与成员列表
 */
@SuppressLint("CheckResult")
class OrganizationFragment : BaseFragment(), SelectionCallback, FragmentCallback {

    /**
     * Lazy without locking; it is read only from fragment callbacks. It is null when built by
     * newInstanceForType, which sends loadData to loadByType.
     */
    private val id: String? by lazy(LazyThreadSafetyMode.NONE) { arguments!!.getString("EXTRA_BUNDLE_ID") }
    /**
     * Null when no type was stored, as with newExternalInstance.
     */
    private val type by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getString("EXTRA_BUNDLE_TYPE", null)
    }
    /**
     * Taken from the host's ContactsCallback in onCreateView and left at 0 otherwise; only the
     * value 2 turns on the select-all menu.
     */
    private var selectStatus = 0
    private lateinit var mAdapter: OrganizationAdapter
    private lateinit var orgList: RecyclerView
    private lateinit var mDialog: TextView
    /**
     * Users currently shown, shared by showBranches, updateSelectAllState and the select-all click
     * handler.
     */
    private val users = ArrayList<OrganizationUser>()
    /**
     * Null until onCreateOptionsMenu inflates the menu with selectStatus 2, so every use goes
     * through a safe call and data may arrive before or after it exists.
     */
    private var selectAllView: TextView? = null
    /**
     * Root view, assigned at the end of onCreateView; showBranches needs it for the empty-state
     * view.
     */
    private lateinit var v: View
    /**
     * Set from the arguments in onCreateView; loadByType, onResume and the adapter all read it.
     */
    private var botType: String? = null

    companion object {
        /**
         * A null id or "-1" makes loadData fall back to loading by type.
         */
        fun newInstanceWithId(
            id: String?,
            type: String,
            name: String,
            checkable: Boolean = true,
            meSelectable: Boolean = true
        ) =
            OrganizationFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_BUNDLE_ID", id)
                    putString("EXTRA_BUNDLE_TYPE", type)
                    putString("EXTRA_BUNDLE_NAME", name)
                    putBoolean("EXTRA_BUNDLE_NON_FRIEND", checkable)
                    putBoolean("EXTRA_BUNDLE_ME_SELECTABLE", meSelectable)
                }
            }

        /**
         * Stores no id, so loadData always goes to loadByType with the given bot type.
         */
        fun newInstanceForType(
            type: String,
            name: String,
            checkable: Boolean = true,
            meSelectable: Boolean = true,
            botType: String? = null
        ) =
            OrganizationFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_BUNDLE_TYPE", type)
                    putString("EXTRA_BUNDLE_NAME", name)
                    putBoolean("EXTRA_BUNDLE_NON_FRIEND", checkable)
                    putBoolean("EXTRA_BUNDLE_ME_SELECTABLE", meSelectable)
                    putString("EXTRA_BOT_TYPE", botType)
                }
            }

        /**
         * The fixed id marks this as the external-contacts list, which loadData reads from the
         * local database instead of the server; no type is stored.
         */
        fun newExternalInstance(
            checkable: Boolean = true,
            meSelectable: Boolean = true
        ) =
            OrganizationFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_BUNDLE_ID", "com.syvonix.ExternalContacts.REQ")
                    putBoolean("EXTRA_BUNDLE_NON_FRIEND", checkable)
                    putBoolean("EXTRA_BUNDLE_ME_SELECTABLE", meSelectable)
                }
            }

    }

    /**
     * Users are replaced, not appended, and must be in place before updateSelectAllState reads
     * them.
     */
    private fun showBranches(branchesList: BranchesList) {
        users.clear()
        // An empty result shows the no-member view and skips the select-all update and the adapter
        // load.
        if (branchesList.count == 0) {
            v.findViewById<View>(R.id.contacts_no_member).visibility = View.VISIBLE
        } else {
            users.addAll(branchesList.users.orEmpty())
            selectAllView?.run {
                // Enabled only for selectStatus 2 with at least one user; the updateSelectAllState
                // call below may change it again.
                isEnabled = selectStatus == 2 && !branchesList.users.isNullOrEmpty()
            }
            updateSelectAllState()
            // Passes true only when there are no users, which disables the button instead of
            // binding a click handler.
            bindSelectAll(branchesList.users.isNullOrEmpty())
            mAdapter.loadData(branchesList.branches, branchesList.users, branchesList.sortBy)
        }
    }

    private fun loadByType(type: String) {
        val api = ContactsApiProvider.getApi()
        val myUserId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        // botType is sent to the server along with the type; the current session must exist, since
        // its user id is force-unwrapped.
        api.getFscContactType(myUserId, type, botType)
            .bindToLifecycle(this)
            .doOnNext { branchesList ->
                if (botType == "BotAllHolder") {
                    branchesList.users.forEach {
                        it.isFriend =
                            DbService.daoSession.friendDao.queryBuilder()
                                .where(FriendDao.Properties.ToFcid.eq(it.fcid)).unique() != null
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showBranches(it)
            }, {
                showNetworkError(it)
            })
    }

    private fun loadBranch(id: String, type: String) {
        val api = ContactsApiProvider.getApi()
        // Fetches one branch's children and users, then BranchTypeSetter copies the request type
        // onto each returned branch before showBranches sees it.
        api.getFscContactsDetail(type = type, branchId = id)
            .bindToLifecycle(this)
            .doOnNext(BranchTypeSetter(type = type))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showBranches(it)
            }, {
                showNetworkError(it)
            })
    }

    private fun showNetworkError(e: Throwable) {
        // Timeouts get a short toast with a fixed message, and all other errors get the longer
        // network-check message; both are logged.
        if (e is SocketTimeoutException) {
            Toast.makeText(requireActivity(), "服务连接超时", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(requireActivity(), R.string.error_please_check_the_network, Toast.LENGTH_LONG).show()
        }
        Log.e("OrganizationFragment", "networkException", e)
    }

    /**
     * The flag picks the label: true shows "全选", offering to select all, and false shows "取消全选",
     * offering to clear. It always re-enables the view, so callers that want it disabled set that
     * afterwards.
     */
    private fun updateSelectAll(selectAll: Boolean) {
        selectAllView?.isEnabled = true
        selectAllView?.text = if (selectAll) {
            "全选"
        } else {
            "取消全选"
        }
    }

    /**
     * The flag is true only when the list has no users. In that case the button is labeled
     * select-all and disabled, and no click handler is bound.
     */
    private fun bindSelectAll(selectAll: Boolean) {
        if (selectAll) {
            updateSelectAll(true)
            selectAllView?.isEnabled = false
        } else {
            selectAllView?.setOnClickListener {
                val cb = activity as ContactsCallback
                val candidates = cb.candidatesList()
                // Stays true only if every eligible user is already a candidate; joined members
                // are skipped, and so are non-friends when strangers cannot be picked. Example:
                // with A joined, B a candidate and C not a candidate, the loop turns false at C,
                // so the click selects all.
                var select = true
                for (user in users) {
                    if (cb.membersJoined().contains(user.fcid)) {
                        continue
                    }
                    val queryBuilder =
                        DbService.daoSession.friendDao.queryBuilder()
                            .where(FriendDao.Properties.ToFcid.eq(user.fcid)).unique()
                    if (!cb.isStrangerSelectable() && queryBuilder == null) {
                        continue
                    }
                    select = select && candidates.contains(user.fcid)
                    if (!select) {
                        break
                    }
                }
                // If all eligible users are already chosen, or there are none, this click clears
                // the selection; otherwise it selects everyone.
                if (select) {
                    mAdapter.selectAll(false)
                    updateSelectAll(true)
                } else {
                    mAdapter.selectAll(true)
                    updateSelectAll(false)
                }
            }
        }
    }

    private fun loadData() {
        // The external-contacts id is checked first, since it would otherwise pass the non-null
        // branch test.
        when {
            (id == "com.syvonix.ExternalContacts.REQ") -> loadExternalUsers()
            id != null && id != "-1" -> loadBranch(id = id!!, type = type)
            else -> loadByType(type = type)
        }
    }

    /**
     * Reads external users from the local database instead of the network; any failure still goes
     * to showNetworkError's toast.
     */
    private fun loadExternalUsers() {
        Observable.fromCallable(ExternalUsersCallable)
            .bindToLifecycle(this)
            .map(ExternalUsersToBranches)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showBranches(it)
            }, {
                showNetworkError(it)
            })
    }

    /**
     * Recomputes the label from the activity's current candidates, so it can run after any outside
     * change to the selection.
     */
    private fun updateSelectAllState() {
        val cb = activity as ContactsCallback
        val candidates = cb.candidatesList()
        val size = users.size
        var memberCount = 0
        var selectSize = 0
        // memberCount counts users that cannot be chosen: those already joined, and strangers when
        // strangers are not selectable. selectSize counts the remaining users that are already
        // candidates.
        users.forEach {
            if (cb.membersJoined().contains(it.fcid)) {
                memberCount ++
                return@forEach
            }
            val queryBuilder =
                DbService.daoSession.friendDao.queryBuilder().where(FriendDao.Properties.ToFcid.eq(it.fcid)).unique()
            if (!cb.isStrangerSelectable() && queryBuilder == null) {
                memberCount ++
                return@forEach
            }

            if (candidates.contains(it.fcid)) {
                selectSize ++
            }
        }

        // When no user can be chosen, including an empty list, the button shows select-all and is
        // disabled.
        if (memberCount == size) {
            updateSelectAll(true)
            selectAllView?.isEnabled = false
            return
        }

        // Example: 5 users with 1 joined and 4 candidates gives 4 == 5 - 1, so the label offers to
        // clear; with 3 candidates it offers to select all.
        when (selectSize) {
            (size - memberCount) -> updateSelectAll(false)
            else -> updateSelectAll(true)
        }

    }

    /**
     * The selection was cleared elsewhere, so the state is recounted to keep the label in step.
     */
    override fun clearSelection() {
        updateSelectAllState()
    }

    override fun setSelectedUsers(list: ArrayList<String>) {
        // Rebuilds the side index from the given entries; an empty list hides it.
        sidebar.apply {
            clear()
            if (list.isNotEmpty()) {
                list.forEach {
                    add(it)
                }
                visibility = View.VISIBLE
                invalidate()
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun confirmSelection() {
        // After confirming, the button goes back to offering select-all.
        updateSelectAll(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The select-all menu is added only when selectStatus is 2; otherwise no menu is inflated
        // here.
        if (selectStatus != 2) {
            return
        }
        inflater.inflate(R.menu.finocontacts_menu_select_all_s, menu)
        val selectAll = menu.findItem(R.id.selectAll)
        selectAllView = selectAll.actionView.findViewById(R.id.textBtn)
        // Data may have loaded before the menu existed, so the state and click handler are synced
        // here as well as in showBranches.
        updateSelectAllState()
        bindSelectAll(users.isEmpty())

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.finocontacts_fragment_organization, container, false)

        (activity as? ContactsCallback)?.run {
            selectStatus = selectStatus()
            // The searcher appears only for selectStatus 0 and types other than "mybots". It opens
            // the search screen with this fragment's type, or an empty string when absent, and its
            // id.
            if (selectStatus == 0 && type != "mybots") {
                view.apply {
                    val searcher = findViewById<TextView>(R.id.searcher)
                    searcher.visibility = View.VISIBLE
                    searcher.setOnClickListener {
                        val id = arguments!!.getString("EXTRA_BUNDLE_ID")
                        val type2 = arguments!!.getString("EXTRA_BUNDLE_TYPE", null)
                        OrganizationSearchActivity.Companion.start(activity!!, type2 ?: "", id)
                    }
                }
            }
        }
        // botType must be set before the adapter is built and before loadData, since loadByType
        // sends it to the server.
        botType = arguments!!.getString("EXTRA_BOT_TYPE")
        mAdapter = OrganizationAdapter(activity!!, this, botType)
        orgList = view.findViewById(R.id.organization_recycler_view)
        orgList.layoutManager = LinearLayoutManager(context).apply { isSmoothScrollbarEnabled = true }
        orgList.adapter = mAdapter

        mDialog = view.findViewById(R.id.dialog)
        // Both flags default to true when absent, matching the builders' defaults.
        val checkable = arguments!!.getBoolean("EXTRA_BUNDLE_NON_FRIEND", true)
        mAdapter.setCheckable(checkable)
        val bSelectable = arguments!!.getBoolean("EXTRA_BUNDLE_ME_SELECTABLE", true)
        mAdapter.setSelectEnabled(bSelectable)

        // Results are delivered through observeOn(mainThread), which posts them, so showBranches
        // runs only after this method returns and v is assigned.
        loadData()
        v = view
        return view
    }

    override fun onDestroyView() {
        mAdapter.clear()
        super.onDestroyView()
    }

    override fun onRefresh() {
        mAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // For "mybots" lists, the "friend" bot type reloads from the server on each resume, while
        // "BotAllHolder" only redraws the existing rows.
        if (type == "mybots") {
            if (botType == "friend") {
                loadData()
            } else if (botType == "BotAllHolder") {
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the select-all button never appears.
        setHasOptionsMenu(true)

        sidebar.apply {
            // The sidebar shows the touched letter in mDialog, which onCreateView has already
            // looked up.
            setTextView(mDialog)
            setSorted(true)
            setOnTouchingLetterChangedListener {
                // '·' jumps to the top. Any other letter scrolls to the adapter's position for
                // that letter, and a negative position is ignored.
                when (val initine = it[0]) {
                    '·' -> {
                        orgList.run {
                            val layoutManager = layoutManager as LinearLayoutManager
                            layoutManager.scrollToPositionWithOffset(0, 0)
                        }
                    }
                    else -> {
                        mAdapter.positionOf(initine)
                            .takeIf { it >= 0 }
                            ?.let { position ->
                                orgList.run {
                                    val layoutManager = layoutManager as LinearLayoutManager
                                    layoutManager.scrollToPositionWithOffset(position, 0)
                                }
                            }
                    }
                }
            }
        }
    }
}

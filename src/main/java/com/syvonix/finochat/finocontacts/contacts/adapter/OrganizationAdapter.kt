/*
 * Backs a RecyclerView that lists organization branches first and organization members after them,
 * where tapping a row opens a sub-branch, opens a profile, or picks members, depending on the
 * select mode taken from the host activity. loadData sorts branches by descending rank off the
 * main thread, then on the main thread swaps them in and starts a second chain. That chain sorts
 * the members, stores them, records section headers and looks each member up in the friend table
 * on the io scheduler. It collects the matching fcids into selectedFcids and then refreshes the
 * whole list. Selection state lives in the ContactsCallback host; the checkable and selectEnabled
 * flags decide which member rows can be toggled, and clear disposes both pending chains.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsViewHolder
import com.syvonix.finochat.finocontacts.contact.contacts.model.DepartmentViewHolder
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationFragment
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseInfoActivity
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.db.Organization
import com.syvonix.finochat.model.db.OrganizationUser
import com.syvonix.finochat.model.db.OrganizationUserWrapper
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.ContactsCache
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log

import androidx.core.view.isVisible

import io.reactivex.Observable

@SuppressLint("CheckResult")
class OrganizationAdapter(
    private val activity: Activity,
    private val listener: SelectionCallback?,
    private val holderType: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Branches sorted by rank; they occupy adapter positions 0 until branches.size.
     */
    private val branches = ArrayList<Organization>()
    /**
     * Replaced as a whole inside the member chain, on the main thread; adapter positions from
     * branches.size onward index into this list.
     */
    private var users: List<OrganizationUserWrapper> = ArrayList()
    /**
     * Fcids of members that have a row in the friend table; when checkable is false, only members
     * in this list can be toggled.
     */
    private val selectedFcids = ArrayList<String>()
    /**
     * Section headers in order of first appearance: "·" for the pinned/top section, "#" for names
     * without a leading capital letter, otherwise the letter itself.
     */
    private val headers = ArrayList<String>()

    private var checkable = true
    private var selectEnabled = true
    private var callback: ContactsCallback? = null
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Stays 0 unless the activity implements ContactsCallback, so the callback!! calls in modes 1
     * and 2 depend on init having set callback.
     */
    private var selectMode = 0
    /**
     * Ids the host reports as already chosen; bindMember reads this with !! and recomputes each
     * checkbox from it.
     */
    private var candidateFcids: List<String>? = null
    private var sortKey: String? = null
    /**
     * Matches exactly one uppercase Latin letter, so lowercase letters, digits and symbols all
     * fall into the "#" section.
     */
    private val letterPattern = Regex("[A-Z]")
    private val drawableUncheckable by lazy(LazyThreadSafetyMode.NONE) {
        androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.ic_checkbox_uncheckable)
    }

    private var branchesDisposable: io.reactivex.disposables.Disposable? = null
    private var membersDisposable: io.reactivex.disposables.Disposable? = null

    init {
        if (activity is ContactsCallback) {
            callback = activity
            selectMode = callback!!.selectStatus()
            candidateFcids = callback!!.candidatesList()
        }
    }

    /**
     * With 3 branches, positions 0..2 give type 0 (branch) and position 3 onward gives type 1
     * (member).
     */
    private fun viewTypeAt(position: Int) = if (position <= branches.size - 1) 0 else 1

    /**
     * Because assignHeader nulls the pinyin of every later member in a letter group, this finds
     * the first unpinned member of that group; with 2 branches and a match at users index 5 it
     * returns 7, and it returns -1 when there is no match.
     */
    fun positionOf(key: Char): Int {
        if (users.isEmpty()) {
            return -1
        }
        for (i in users.indices) {
            val user = users[i]
            val c = user.pinyin?.get(0)
            if (user.user.topTime == 0L && c != null && c == key) {
                return branches.size + i
            }
        }
        return -1
    }

    fun clear() {
        branchesDisposable?.dispose()
        membersDisposable?.dispose()
    }

    fun loadData(branches: List<Organization>, list: List<OrganizationUser>?, key: String?) {
        // Disposing first stops an older load from overwriting branches, users or headers after a
        // newer one starts.
        branchesDisposable?.dispose()
        membersDisposable?.dispose()

        branchesDisposable = Observable
            .fromIterable(branches)
            .observeOn(io.reactivex.schedulers.Schedulers.computation())
            .toSortedList { o1, o2 ->
                when {
                    // Returns 1 when o1 has the lower rank, which gives descending order: ranks 1,
                    // 5, 3 become 5, 3, 1.
                    o1.rank < o2.rank -> 1
                    o1.rank > o2.rank -> -1
                    else -> 0
                }
            }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(io.reactivex.functions.Consumer<List<Organization>> { branches ->
                this.branches.clear()
                this.branches.addAll(branches)
                headers.clear()
                // The "·" header is seeded only when both branches and members exist, so
                // assignHeader will not add a second "·" for pinned members.
                if (!this.branches.isEmpty()) {
                    if (list != null && !list.isEmpty()) {
                        headers.add("·")
                    }
                }

                // In rank order the wrappers get the true flag and assignHeader is never called,
                // so headers keep at most the seeded "·" and the listener is not given them.
                membersDisposable = if (key == "rank") {
                    Observable
                        .fromIterable(list.orEmpty())
                        .observeOn(io.reactivex.schedulers.Schedulers.computation())
                        .map { OrganizationUserWrapper(it, true) }
                        .toSortedList(RankComparator())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .flatMapObservable {
                            // Members are stored here before the friend lookups run, but the list
                            // is only redrawn in onComplete.
                            this.users = it
                            Observable.fromIterable(it)
                        }
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .map {
                            // One friend-table query per member on the io scheduler; a null
                            // unique() result becomes "" and is filtered out before reaching
                            // selectedFcids.
                            DbService.daoSession.friendDao
                                .queryBuilder()
                                .where(FriendDao.Properties.ToFcid.eq(it.user.fcid))
                                .unique()?.toFcid
                                ?: ""
                        }
                        .filter { it.isNotEmpty() }
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({
                            selectedFcids.add(it)
                        }, {
                            Log.e("OrganizationAdapter", "notifyItemsInserted_rank", it)
                        }, {
                            // sortKey is set only once the chain completes; bindUserAt compares it
                            // with "topTime" to mark pinned rows as activated.
                            sortKey = key
                            notifyDataSetChanged()
                        })
                } else {
                    Observable
                        .fromIterable(list.orEmpty())
                        .observeOn(io.reactivex.schedulers.Schedulers.computation())
                        .map { OrganizationUserWrapper(it) }
                        .toSortedList(TopTimePinyinComparator())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .flatMapObservable {
                            this.users = it
                            Observable.fromIterable(it)
                        }
                        .map {
                            // This runs on the main thread in sorted order, so the first member of
                            // each letter keeps its pinyin and later members in that group lose
                            // it.
                            assignHeader(it)
                            it.user.fcid
                        }
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .map {
                            val friend: Friend? =
                                DbService.daoSession.friendDao
                                    .queryBuilder()
                                    .where(FriendDao.Properties.ToFcid.eq(it))
                                    .unique()
                            friend?.toFcid ?: ""
                        }
                        .filter { it.isNotEmpty() }
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({
                            selectedFcids.add(it)
                        }, {
                            Log.e("OrganizationAdapter", "notifyItemsInserted_else", it)
                        }, {
                            sortKey = key
                            notifyDataSetChanged()
                            // The listener receives the adapter's own headers list, not a copy.
                            listener?.setSelectedUsers(headers)
                        })
                }

            }, io.reactivex.functions.Consumer<Throwable> {
                // If the branch chain fails, the member chain never starts and neither list is
                // refreshed.
                Log.e("OrganizationAdapter", "Branches", it)
            })

    }

    /**
     * 是否全选
     */
    fun selectAll(boolean: Boolean) {
        // This applies only in multi-select mode, which also guarantees that callback was set in
        // init.
        if (users.isEmpty() || selectMode != 2) {
            return
        }
        for (u in users) {
            val user = u.user
            // These three checks match the ones bindUserAt uses to disable rows, so selectAll
            // skips exactly the rows shown as uncheckable.
            if (callback!!.membersJoined().contains(user.fcid)) {
                continue
            }
            if (!checkable && !selectedFcids.contains(user.fcid)) {
                continue
            }
            if (!selectEnabled && ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId == user.fcid) {
                continue
            }
            // Only the host is told about the change; user.checked is left as it is, and the
            // refreshed rows take their checked state from candidateFcids.
            if (boolean) {
                callback?.onClicked(user.fcid, user.name)
            } else {
                callback?.onRemoved(user.fcid)
            }
        }
        notifyDataSetChanged()
    }

    fun setSelectEnabled(enabled: Boolean) {
        selectEnabled = enabled
    }

    fun isSelectEnabled() = selectEnabled

    fun setCheckable(value: Boolean) {
        checkable = value
    }

    fun isCheckable() = checkable

    override fun getItemCount(): Int {
        return users.size + branches.size
    }

    override fun getItemViewType(position: Int): Int {
        return viewTypeAt(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (viewTypeAt(position) == 0) {
            bindBranch(holder, position)
        } else {
            bindUserAt(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = inflater.inflate(R.layout.finocontacts_item_branch, parent, false)
            return DepartmentViewHolder(view)
        } else {
            // The bot layout is used only when holderType is exactly "BotAllHolder".
            val holder = if ("BotAllHolder" == holderType) ContactsViewHolder(
                inflater.inflate(
                    R.layout.finocontacts_item_contacts_bot,
                    parent,
                    false
                )
            ) else ContactsViewHolder(inflater.inflate(R.layout.finocontacts_item_contacts, parent, false))

            // The checkbox is made visible once, at creation, because selectMode is only assigned
            // in init.
            if (selectMode == 2) {
                holder.checkBox.visibility = View.VISIBLE
            }
            return holder
        }
    }

    private fun bindBranch(holder: RecyclerView.ViewHolder, position: Int) {
        val branch = branches[position]
        (holder as DepartmentViewHolder).name.text = branch.name
        holder.itemView.setOnClickListener {
            // The child fragment gets the current checkable and selectEnabled values, so a nested
            // branch list applies the same selection gates.
            val fragment = OrganizationFragment.newInstanceWithId(
                branch.id,
                branch.type,
                branch.name,
                isCheckable(),
                isSelectEnabled()
            )
            callback?.pushFragment(fragment)
        }
    }

    private fun bindUserAt(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Member rows follow the branch rows, so with 4 branches, position 6 maps to users[2].
        val u = users[position - branches.size]
        val user = u.user
        val viewHolder = holder as ContactsViewHolder
        if ("topTime" == sortKey) {
            viewHolder.itemView.isActivated = user.topTime > 0
        }
        if ("BotAllHolder" == holderType) {
            // For the bot layout, the invite mark shows only when ContactsCache has an entry for
            // this fcid.
            viewHolder.botInviteMark?.let {
                it.isVisible = (
                    ContactsCache.get(user.fcid) != null
                )
            }
        } else {
            viewHolder.botInviteMark?.let {
                it.isVisible = (
                    false
                )
            }
        }
        assignHeaderOf(u, viewHolder)
        bindUserInfo(user, viewHolder)

        // 0: open the profile, 1: pick a single user, 2: multi-select with check boxes
        when (selectMode) {
            0 -> {
                holder.itemView.setOnClickListener { openProfile(user) }
            }
            1 -> {
                holder.itemView.setOnClickListener { _ ->
                    callback?.onClicked(user.fcid, user.name)
                }
            }
            // Joined members, members that are not checkable and absent from selectedFcids, and
            // the current user while selectEnabled is false all get a disabled row and no click
            // action.
            2 -> {
                if (callback!!.membersJoined().contains(user.fcid)) {
                    resetHolder(viewHolder)
                    return
                }
                if (!checkable && !selectedFcids.contains(user.fcid)) {
                    resetHolder(viewHolder)
                    return
                }
                if (!selectEnabled && ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId == user.fcid) {
                    resetHolder(viewHolder)
                    return
                }
                bindMember(viewHolder, user)
            }
            else -> {
            }
        }
    }

    /**
     * Holders are recycled, so this clears any checked state and click listener left behind by an
     * earlier bindMember on the same view.
     */
    private fun resetHolder(holder: ContactsViewHolder) {
        val checkBox = holder.checkBox
        checkBox.isChecked = false
        checkBox.background = drawableUncheckable
        holder.itemView.isEnabled = false
        holder.itemView.setOnClickListener(null)
    }

    private fun bindMember(
        holder: ContactsViewHolder,
        user: OrganizationUser
    ) {
        val checkBox = holder.checkBox
        // The checked state is rebuilt from candidateFcids on every bind, so a toggle that changed
        // only user.checked is lost on rebind unless the host's list has changed.
        user.checked = candidateFcids!!.contains(user.fcid)
        checkBox.isChecked = user.checked
        checkBox.background = null
        holder.itemView.isEnabled = true
        holder.itemView.setOnClickListener { _ ->
            if (checkBox.isChecked) {
                user.checked = false
                checkBox.isChecked = false
                callback?.onRemoved(user.fcid)
                listener?.clearSelection()
            } else {
                // -10000: the account has not been activated yet
                if (user.state != -10000L) {
                    user.checked = true
                    checkBox.isChecked = true
                    callback?.onClicked(user.fcid, user.name)
                    listener?.confirmSelection()
                } else {
                    Toast.makeText(activity, "用户尚未激活", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Dark text for normal members and light grey text for members in the -10000 state.
     */
    private val enabledTextColor = Color.parseColor("#3c3c3c")
    private val disabledTextColor = Color.parseColor("#c3c5c4")

    private fun bindUserInfo(
        user: OrganizationUser,
        holder: ContactsViewHolder
    ) {
        val name = holder.name
        name.setText(user.name)
        holder.externalMark(user.fcid)
        name.setTextColor(if (user.state == -10000L) disabledTextColor else enabledTextColor)
        holder.botMark(user.fcid)
        ImageLoaders.userAvatarLoader().loadByUserId(activity, user.fcid, holder.avatar)
    }

    private fun openProfile(user: OrganizationUser) {
        // Members in the -10000 state get a short toast instead of a profile screen.
        if (user.state == -10000L) {
            Toast.makeText(
                activity,
                com.syvonix.finochat.sdkcommon.R.string.fc_user_not_available,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            BaseInfoActivity.start(
                activity,
                user.fcid,
                user.name,
                user.state,
                true,
                botAppId = user.appId
            )
        }
    }

    private fun assignHeader(user: OrganizationUserWrapper) {
        // Worked example with unpinned names sorted as An, Ai, Bo, 1x: the headers become A, B, #
        // and Ai's pinyin is nulled; a pinned Cy goes under "·".
        var header = user.pinyin.firstOrNull()?.toString()
        if (header == null || !letterPattern.matches(header)) {
            header = "#"
            // Rows with non-letter names keep their pinyin even when "#" already exists.
            if (headers.contains(header)) {
                return
            }
        } else {
            if (user.user.topTime == 0L) {
                if (headers.contains(header)) {
                    user.pinyin = null
                    return
                }
            } else {
                header = "·"
                if (headers.contains(header)) {
                    return
                }
            }
        }
        headers.add(header)
    }

    /**
     * The capital is shown only for rows whose pinyin survived assignHeader, and it is taken from
     * the first character of that pinyin.
     */
    private fun assignHeaderOf(user: OrganizationUserWrapper, holder: ContactsViewHolder) {
        holder.headerCapital?.let {
            if (user.pinyin.isNullOrBlank()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = user.pinyin!!.substring(0, 1)
            }
        }
    }
}

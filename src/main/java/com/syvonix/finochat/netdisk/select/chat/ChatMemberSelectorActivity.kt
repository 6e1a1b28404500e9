/*
 * Lets the user pick members of one chat room and hands their user ids and names back to the
 * calling activity. onCreate resolves the session and room from the intent and finishes at once if
 * any piece is missing. It then builds the views, wraps the room's active members off the main
 * thread and, once they are loaded, sorts them, fills the sidebar and adapters, and wires the
 * scroll and search handlers. Selection is held twice, as checked rows in the member adapter and
 * as ids in the avatar adapter; onSelectChanged and toggleSelectAll keep the two in step, and the
 * confirm count and select-all checkbox are both read from the avatar adapter.
 */
package com.syvonix.finochat.netdisk.select.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.text.isMatched
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.adapter.RoomDetailAvatarsAdapter
import com.syvonix.finochat.modules.room.detail.model.RoomMemberWrapper
import com.syvonix.finochat.modules.room.detail.tools.PinyinComparator
import com.syvonix.finochat.modules.room.detail.tools.SideBar
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.select.chat.member.RoomMemberAdapter
import com.syvonix.finochat.netdisk.select.chat.selection.SelectedItems
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.utility.views.ClearableEditText

import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.util.Log

/**
 * Disposables from the subscribe calls are dropped; each stream instead ends through
 * bindUntilEvent or bindToLifecycle.
 */
@SuppressLint("CheckResult")
class ChatMemberSelectorActivity : BaseActivity(), RoomMemberAdapter.OnMemberSelectListener {
    companion object {
        internal const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        internal const val EXTRA_ID = "EXTRA_ID"
        internal const val EXTRA_SELECTED_IDS = "EXTRA_SELECTED_IDS"
        internal const val RESULT_ROOM_ID = "RESULT_ROOM_ID"
        internal const val RESULT_SELECTED_MEMBERS = "RESULT_SELECTED_MEMBERS"

        /**
         * The caller receives the result in onActivityResult under requestCode. roomId and id must
         * be non-empty or parseIntent finishes the activity at once; selectedIds marks rows as
         * already selected.
         */
        fun start(activity: Activity, roomId: String?, id: String?, selectedIds: ArrayList<String>?, requestCode: Int) {
            val starter = Intent(activity, ChatMemberSelectorActivity::class.java)
            starter.putExtra(EXTRA_ROOM_ID, roomId)
            starter.putExtra(EXTRA_ID, id)
            starter.putExtra(EXTRA_SELECTED_IDS, selectedIds)
            activity.startActivityForResult(starter, requestCode)
        }
    }

    /**
     * First visible row at the previous scroll event, so updateCatalog resets the header text only
     * when the top row changes.
     */
    private var lastFirstVisiblePosition: Int = 0
    /**
     * Ids preselected by the caller; may be null.
     */
    private var selectedIds: ArrayList<String>? = null
    private lateinit var room: Room
    /**
     * Full unfiltered member list, appended on the main thread by loadMembers and sorted in place
     * by applyMembers.
     */
    private val members: MutableList<RoomMemberWrapper> = mutableListOf()

    private lateinit var membersAdapter: RoomMemberAdapter
    private lateinit var selectedAvatarsAdapter: RoomDetailAvatarsAdapter

    /**
     * Called only from applyMembers, so when no members load, the sidebar, scroll and search
     * handlers are never wired.
     */
    private fun initListeners() {
        findViewById<SideBar>(R.id.sidebar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // s[0].toInt() is the letter's char code, e.g. "A" gives 65; the adapter returns
                // -1 when no section starts with it, and the list is left where it is.
                val position = membersAdapter.findSectionStart(s[0].toInt())
                if (position > -1) {
                    val rvMembers = findViewById<RecyclerView>(R.id.rvMembers)
                    val mLayoutManager = rvMembers.layoutManager as LinearLayoutManager
                    mLayoutManager.scrollToPositionWithOffset(position, 0)
                }
            }
        })

        // Each scroll event recomputes the sticky section header; the subscription lasts until
        // DESTROY.
        RxRecyclerView.scrollEvents(findViewById<RecyclerView>(R.id.rvMembers))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { e ->
                    updateCatalog(e.view())
                }

        // The debounce filters only after typing pauses for 400 ms, and on the main thread because
        // filterMembers touches views.
        RxTextView.textChanges(findViewById<ClearableEditText>(R.id.edtSearch))
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .switchMap(QueryMapper)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { query -> filterMembers(query) }
    }

    private object QueryMapper : Function<CharSequence, Observable<String>> {
        override fun apply(t: CharSequence): Observable<String> {
            return Observable.just(t.toString())
        }
    }

    /**
     * Drives tvCatalog as a sticky header over the list. When the row after the top one opens a
     * new section, the header is pushed up by the overlap: with a header 40 px tall and the top
     * child's bottom at 25 px, topMargin becomes -15, so the header slides out as the next title
     * arrives.
     */
    private fun updateCatalog(rv: RecyclerView) {
        // With one member or none, there is no section boundary to track.
        if (members.size <= 1) return
        val mLayoutManager = rv.layoutManager as LinearLayoutManager
        val firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition()
        // findFirstVisibleItemPosition returns a negative value while no rows are laid out.
        if (firstVisiblePosition < 0) {
            return
        }

        val catalog = membersAdapter.getSectionLetterAt(firstVisiblePosition)
        val nextCatalog = membersAdapter.getSectionLetterAt(firstVisiblePosition + 1)
        val nextTitlePos = membersAdapter.findSectionStart(nextCatalog)
        // Reset the push-up offset and show the top row's section letter only when the top row has
        // changed.
        if (firstVisiblePosition != lastFirstVisiblePosition) {
            val params = findViewById<TextView>(R.id.tvCatalog).layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 0
            findViewById<TextView>(R.id.tvCatalog).layoutParams = params
            if (membersAdapter.members.size > 0) {
                findViewById<TextView>(R.id.tvCatalog).text = membersAdapter.members[membersAdapter.findSectionStart(catalog)].firstLetter
            }
        }
        // The next row opens a new section, so the top child's bottom edge is where the header
        // must stop.
        if (nextTitlePos == firstVisiblePosition + 1) {

            val view = rv.getChildAt(0)
            if (view != null) {
                val titleHeight = findViewById<TextView>(R.id.tvCatalog).getHeight()
                val bottom = view.getBottom()
                val params = findViewById<TextView>(R.id.tvCatalog).layoutParams as ViewGroup.MarginLayoutParams
                if (bottom < titleHeight) {
                    params.topMargin = bottom - titleHeight
                    findViewById<TextView>(R.id.tvCatalog).layoutParams = params
                } else {
                    // Layout params are reassigned only when an offset is left, which avoids a
                    // layout pass on every scroll event.
                    if (params.topMargin != 0) {
                        params.topMargin = 0
                        findViewById<TextView>(R.id.tvCatalog).layoutParams = params
                    }
                }
            }
        }
        lastFirstVisiblePosition = firstVisiblePosition
    }

    /**
     * 过滤成员列表
     */
    private fun filterMembers(query: String?) {
        // An empty query reuses members itself, so the sort below reorders the full list in place.
        val filteredList: MutableList<RoomMemberWrapper>
        if (TextUtils.isEmpty(query)) {
            filteredList = members
            findViewById<TextView>(R.id.tvNoMembers).visibility = View.GONE
        } else {
            filteredList = mutableListOf()
            filteredList.clear()
            for (m in members) {
                val roomMember = m.roomMember
                // A member is matched by display name, falling back to the user id when the name
                // is empty.
                var name = roomMember.getName(room.dataHandler)
                if (TextUtils.isEmpty(name)) {
                    name = m.roomMember.userId
                }
                if (isMatched(name, query)) {
                    filteredList.add(m)
                }
            }
        }
        Collections.sort(filteredList, PinyinComparator())
        membersAdapter.setMembers(filteredList)
        // An empty result shows the no-members text and hides the sticky header.
        if (filteredList.isEmpty()) {
            findViewById<TextView>(R.id.tvNoMembers).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCatalog).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvNoMembers).visibility = View.GONE
            findViewById<TextView>(R.id.tvCatalog).visibility = View.VISIBLE
        }
    }

    /**
     * Runs on the io thread from loadMembers. selected is true only when the preselected ids
     * contain this user; the power level falls back to 0 when the room state, its power levels or
     * the user's level is missing.
     */
    private fun createWrapper(roomMember: RoomMember): RoomMemberWrapper {
        val stateEvent = room.state
        val powerLevels = stateEvent?.powerLevels
        val selectedMemberIds = selectedIds
        val selected = selectedMemberIds != null
                && !selectedMemberIds.isEmpty()
                && selectedMemberIds.contains(roomMember.userId)
        val powerLevel = powerLevels?.getUserPowerLevel(roomMember.userId) ?: 0
        return RoomMemberWrapper(room, roomMember, powerLevel, selected)
    }

    /**
     * Turns the member collection into one emission per member.
     */
    private object MemberSourceMapper : Function<Collection<RoomMember>, Observable<RoomMember>> {
        override fun apply(t: Collection<RoomMember>) = Observable.fromIterable(t)
    }

    /**
     * Adds one sidebar entry per wrapper, in the order given. A firstLetter that is not exactly
     * one of A–Z is rewritten to "#" on the wrapper itself, so the header text and section lookups
     * later see "#".
     */
    private fun buildSideBar(wrappers: List<RoomMemberWrapper>?) {
        if (wrappers == null || wrappers.isEmpty()) return
        findViewById<SideBar>(R.id.sidebar).clear()
        for (wrapper in wrappers) {
            val firstLetter = wrapper.firstLetter
            if ("[A-Z]".toRegex().matches(firstLetter)) {
                findViewById<SideBar>(R.id.sidebar).add(wrapper.firstLetter)
            } else {
                wrapper.firstLetter = "#"
                findViewById<SideBar>(R.id.sidebar).add("#")
            }
        }
        findViewById<SideBar>(R.id.sidebar).invalidate()
    }

    /**
     * Each missing piece (intent, room id, id, session or room) finishes the activity and returns
     * early; onCreate checks isFinishing so the lateinit room is never read unset.
     */
    private fun parseIntent() {
        val intent = intent
        if (intent == null) {
            finish()
            return
        }
        val roomId = intent.getStringExtra(EXTRA_ROOM_ID)
        if (roomId == null || roomId.isEmpty()) {
            finish()
            return
        }
        val id = intent.getStringExtra(EXTRA_ID)
        if (id == null || id.isEmpty()) {
            finish()
            return
        }
        selectedIds = intent.getStringArrayListExtra(EXTRA_SELECTED_IDS)
        val session = ServiceFactory.getInstance().sessionManager.getSession(id)
        if (session == null) {
            finish()
            return
        }
        val room = session.dataHandler.getRoom(roomId)
        if (room == null) {
            finish()
            return
        }
        this.room = room
    }

    /**
     * Logs errors from the confirm stream; on error its completion never runs, so no result is
     * set.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("ChatMemberSelector", t.localizedMessage)
        }
    }

    /**
     * Keeps wrappers whose user id is in the list; contains is a linear scan per wrapper.
     */
    private class MemberFilter(private val list: List<String>) : Predicate<RoomMemberWrapper> {
        override fun test(t: RoomMemberWrapper): Boolean {
            return list.contains(t.roomMember.userId)
        }

    }

    /**
     * Runs synchronously on the calling thread. ids and names are parallel lists in the sorted
     * order of members, not the order of selection. Only the completion sets RESULT_OK and
     * finishes.
     */
    private fun finishWithSelection(selected: List<String>) {

        val ids = arrayListOf<String>()
        val names = arrayListOf<String>()

        Observable.fromIterable(members)
                .filter(MemberFilter(selected))
                .subscribe(
                        {
                            ids += it.roomMember.userId
                            names += it.roomMember.getName(room.dataHandler)
                        },
                        ErrorLogger,
                        Action {
                            val selectedItems = SelectedItems(ids, names)
                            val result = Intent()
                            result.putExtra(RESULT_ROOM_ID, room.roomId)
                            result.putExtra(RESULT_SELECTED_MEMBERS, selectedItems)
                            setResult(Activity.RESULT_OK, result)
                            finish()
                        })
    }

    /**
     * Runs before members load, so the confirm button first shows a count of 0.
     */
    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar, "选择群成员")

        membersAdapter = RoomMemberAdapter(this)
        membersAdapter.setListener(this)
        findViewById<RecyclerView>(R.id.rvMembers).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = membersAdapter
        }
        findViewById<SideBar>(R.id.sidebar).setTextView(findViewById<TextView>(R.id.tvDialog))

        RxView.clicks(findViewById<RelativeLayout>(R.id.rlSelectAll))
                .compose(bindToLifecycle())
                .subscribe { toggleSelectAll() }

        findViewById<RelativeLayout>(R.id.llBottom).visibility = View.VISIBLE

        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        selectedAvatarsAdapter = RoomDetailAvatarsAdapter(this)
        findViewById<RecyclerView>(R.id.rvSelectedMembers).let {
            it.layoutManager = layoutManager
            it.adapter = selectedAvatarsAdapter
        }

        updateConfirmButton()

        RxView.clicks(findViewById<Button>(R.id.btnConfirm))
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    finishWithSelection(selectedAvatarsAdapter.getMembers())
                }
    }

    /**
     * Wrappers are built on the io thread and appended on the main thread one at a time.
     * applyMembers runs only on completion; errors are swallowed by ErrorIgnorer, and a null
     * activeMembers loads nothing.
     */
    private fun loadMembers() {
        val activeMembers = room.activeMembers
        if (activeMembers != null) {
            Observable.just(activeMembers)
                    .compose(bindToLifecycle())
                    .flatMap(MemberSourceMapper)
                    .map { roomMember -> createWrapper(roomMember) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { wrapper -> members.add(wrapper) },
                            ErrorIgnorer,
                            Action { applyMembers() })
        }
    }

    /**
     * The sidebar is built before the sort, so letters are already rewritten to "#" when the list
     * is ordered and the header is set from members[0].
     */
    private fun applyMembers() {
        if (members.isEmpty()) return
        buildSideBar(members)
        Collections.sort(members, PinyinComparator())
        membersAdapter.setMembers(members)
        // Seeds the avatar row with the caller's preselected ids.
        selectedAvatarsAdapter.setAll(selectedIds)
        findViewById<TextView>(R.id.tvCatalog).text = members[0].firstLetter

        updateSelectAllCheckbox()
        updateConfirmButton()
        initListeners()
    }

    /**
     * The checkbox's own state decides the direction. Selecting all fills the avatar row with
     * every loaded member id, not only the rows a search has left visible.
     */
    private fun toggleSelectAll() {
        findViewById<CheckBox>(R.id.cbSelectAll).let {
            if (it.isChecked) {
                it.isChecked = false
                membersAdapter.deselectAll()
                selectedAvatarsAdapter.clearAllNotify()
            } else {
                it.isChecked = true
                membersAdapter.selectAll()
                selectedAvatarsAdapter.setAll(members.mapTo(ArrayList()) { member -> member.roomMember.userId })
            }
            updateConfirmButton()
        }
    }

    private fun updateConfirmButton() =
            findViewById<Button>(R.id.btnConfirm).apply {
                text = getString(R.string.confirm_with_count, selectedAvatarsAdapter.getItemCount())
            }

    /**
     * Checked exactly when the avatar count equals the member count: 5 of 5 checks it, 4 of 5
     * clears it.
     */
    private fun updateSelectAllCheckbox() {
        findViewById<CheckBox>(R.id.cbSelectAll).let {
            it.isChecked = selectedAvatarsAdapter.getItemCount() == members.size
        }
    }

    /**
     * Reads the message and discards it, so load errors leave the list empty without a log.
     */
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.message
        }
    }

    /**
     * Called by RoomMemberAdapter when one row is toggled; it mirrors the change in the avatar
     * row, then refreshes the checkbox and the count.
     */
    override fun onSelectChanged(memberId: String, selected: Boolean) {
        if (selected) {
            selectedAvatarsAdapter.itemInserted(memberId)
        } else {
            selectedAvatarsAdapter.itemRemove(memberId)
        }
        updateSelectAllCheckbox()
        updateConfirmButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(null)
        setContentView(R.layout.fc_activity_chat_members_selector)
        parseIntent()
        // parseIntent may already have called finish; stop before the views and room are used.
        if (isFinishing) return
        initViews()
        loadMembers()
    }

    /**
     * Every item is reported as handled. Home finishes without setResult, so the caller gets
     * RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }
}

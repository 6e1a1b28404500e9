/*
 * Lists the user's group rooms with how many members are chosen in each, lets the user pick
 * members per room, and hands all choices back to the caller. The caller's SelectionMap arrives in
 * the start intent and seeds the counts built in loadRooms. It is updated from each
 * member-selector result in onActivityResult and returned by onBackPressed. Rows are DataModel
 * values held in items, which the adapter binds to ChatItemHolder views.
 */
package com.syvonix.finochat.netdisk.select.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.utils.HanZiComparator
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.bindToLifecycleSafely
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.select.chat.selection.SelectedItems
import com.syvonix.finochat.netdisk.select.chat.selection.SelectionMap
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.SpaceItemDecoration
import io.reactivex.Single
import org.jetbrains.anko.dip

class ChatsActivity : BaseActivity() {

    /**
     * One row: selectedCount is mutable so a returning selection can update the row in place,
     * while totalCount is the room's active member count at load time.
     */
    data class DataModel(
        val roomId: String,
        val displayName: String,
        var selectedCount: Int,
        val totalCount: Int
    )

    // Selected members, keyed by room id
    private var groupCache = SelectionMap(HashMap())
    /**
     * Same list instance is handed to the adapter, so in-place edits here show after a notify
     * call.
     */
    private val items = arrayListOf<DataModel>()
    /**
     * Assigned in initRecyclerView, which must run before loadRooms delivers data to it.
     */
    private lateinit var chatsAdapter: BaseAdapter<DataModel>

    companion object {
        private const val EXTRA_GROUP_CACHE = "EXTRA_GROUP_CACHE"
        private const val REQUEST_SELECT_MEMBERS = 1

        /**
         * The caller receives the edited map in its onActivityResult under requestCode; a null map
         * starts the screen with no selections.
         */
        fun start(activity: Activity, groupCache: SelectionMap?, requestCode: Int) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    ChatsActivity::class.java
                ).putExtra(EXTRA_GROUP_CACHE, groupCache),
                requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_chats)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        // Must come before loadRooms, because the selected counts are read from groupCache while
        // rows are built.
        loadGroupCache()
        initRecyclerView()
        loadRooms()
    }

    private fun loadGroupCache() {
        // With no extra, the empty map created at construction is kept.
        groupCache = intent.getParcelableExtra(EXTRA_GROUP_CACHE) ?: groupCache
    }

    private fun initRecyclerView() {
        with(findViewById<RecyclerView>(R.id.rvChats)) {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SpaceItemDecoration(dip(6)))

            chatsAdapter = BaseAdapter<DataModel>().apply {
                item(
                    R.layout.fc_item_group_file,
                    ::ChatItemHolder,
                    onBind = { holder, model, _ ->
                        with(holder.avatarView) {
                            val roomId = model.roomId
                            val currentSession = ServiceFactory.getInstance().sessionManager.currentSession
                            // The avatar is loaded only when a session exists and the room is
                            // found; otherwise the view is left untouched.
                            currentSession?.dataHandler?.getRoom(roomId)?.let {
                                ImageLoaders.roomAvatarLoader().load(
                                    context,
                                    ServiceFactory.getInstance().sessionManager.currentSession!!,
                                    it,
                                    this
                                )
                            }
                        }
                        with(holder.titleView) {
                            text = getString(
                                R.string.fc_text_with_integer_ratio,
                                model.displayName,
                                model.selectedCount,
                                model.totalCount
                            )
                            // Titles turn highlighted once at least one member of the room is
                            // selected.
                            @ColorRes
                            val colorRes =
                                if (model.selectedCount > 0) R.color.color_4285f4 else R.color.color_000000
                            setTextColor(ContextCompat.getColor(this@ChatsActivity, colorRes))
                        }
                    },
                    onClick = { _, model, _ ->
                        val selfId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
                        ChatMemberSelectorActivity.Companion.start(
                            this@ChatsActivity,
                            model.roomId,
                            selfId,
                            groupCache.map[model.roomId]?.ids,
                            REQUEST_SELECT_MEMBERS
                        )
                    }
                )
            }

            adapter = chatsAdapter
        }
    }

    @SuppressLint("CheckResult")
    private fun loadRooms() {
        // The room list is built inside a Single so bindToLifecycleSafely and asyncIO control
        // where it runs and when it stops.
        Single.fromCallable {
            val session = ServiceFactory.getInstance().sessionManager.currentSession
            // A missing session or store yields an empty list, and summaries whose room cannot be
            // found are dropped by filterNotNull.
            session?.dataHandler?.store?.summaries.orEmpty().map {
                ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(it.roomId)
            }
                .filterNotNull()
                .filter { room ->
                    val state = room.state
                    // Keeps only joined group rooms: invitations, direct rooms and archived rooms
                    // are excluded, and a room without state counts as not archived.
                    !room.isInvited && !RoomSummaryUtils.isDirectRoom(room, null) && (state == null || !state.archive)
                }
                .map { room ->
                    DataModel(
                        roomId = room.roomId,
                        displayName = RoomUtils.getRoomDisplayName(
                            ServiceFactory.getInstance().sessionManager.applicationContext,
                            ServiceFactory.getInstance().sessionManager.currentSession,
                            room
                        ),
                        totalCount = room.activeMembers.size,
                        selectedCount = groupCache.map[room.roomId]?.ids?.size ?: 0
                    )
                }
                .sortedWith(ChatNameComparator(HanZiComparator()))

        }.bindToLifecycleSafely(this)
            .asyncIO()
            .subscribe({
                // Replaces the whole list, so a reload never duplicates rows.
                items.clear()
                items.addAll(it)
                chatsAdapter.setData(items)
            }, ErrorLogger)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results of the member selector that carry data are handled; anything
        // else leaves the selection unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_MEMBERS && data != null) {
            val roomId = data.getStringExtra("RESULT_ROOM_ID")
            val selectedItems =
                data.getParcelableExtra<SelectedItems?>("RESULT_SELECTED_MEMBERS")
            if (selectedItems != null) {
                // Overwrites any earlier selection for this room with the returned one.
                groupCache.map[roomId] = selectedItems
                items.forEachIndexed { index, chatItemModel ->
                    if (chatItemModel.roomId == roomId) {
                        // For example, a room whose returned ids hold 3 entries now shows 3 as its
                        // selected count.
                        chatItemModel.selectedCount = selectedItems.ids.size
                    }
                    chatsAdapter.notifyItemChanged(index)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up button goes through onBackPressed, so it also returns the
                // selections.
                onBackPressed()
            }
        }
        // Reports every menu item as handled.
        return true
    }

    override fun onBackPressed() {
        // Leaving always returns RESULT_OK with the whole map, so choices are kept whether the
        // user taps back or up.
        setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_RESULT_CHAT_MEMBERS_MODEL", groupCache))
        finish()
    }
}

/*
 * Lets the user pick several rooms as forwarding targets and passes their room IDs to a
 * confirmation fragment. The selectable room list, the avatar strip of chosen rooms and the search
 * screen all work from one shared selectedRooms list, so a change in one shows in the others.
 * Favourite and common non-archived rooms load on a computation thread and are delivered on the
 * main thread. Search results come back through onActivityResult under request code 256 and are
 * merged into the current selection.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.adapter.SelectableRoomAdapter
import com.syvonix.finochat.finocontacts.adapter.RoomAvatarAdapter
import com.syvonix.finochat.finocontacts.adapter.SelectionListener
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.services.ServiceFactory

import java.util.concurrent.Callable

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.finocontacts_activity_forward_multiple.*

import org.gallarel.androidsdk.data.RoomSummary
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

/**
 * 转发Activity：选择多个转发目标房间
 */
class ForwardMultipleActivity : BaseActivity(), SelectionListener {

    /**
     * Lazy because selectedRooms is declared below; an eager initializer would run before that
     * list exists and would receive null.
     */
    private val mRoomsListAdapter: SelectableRoomAdapter by lazy {
        SelectableRoomAdapter(this, this, selectedRooms)
    }

    /**
     * Assigned in onCreate, so the selection callbacks and onActivityResult rely on onCreate
     * having run first.
     */
    private lateinit var mSelectedAdapter: RoomAvatarAdapter

    private val selectedRooms: ArrayList<RoomSummary> = arrayListOf()

    /**
     * Holds the number of loaded rooms, not the number selected, and stays 0 until the load
     * finishes.
     */
    private var selectedCount = 0

    override fun onRoomSelected(summary: RoomSummary) {
        mSelectedAdapter.addSummary(summary)
        // Scrolls the strip so the newly added avatar is visible.
        candidateContainer.scrollToLast(selectedRooms)
        candidateContainer.updateConfirmButtonWithList(selectedRooms,selectedCount)
    }

    override fun onRoomDeselected(summary: RoomSummary) {
        mSelectedAdapter.removeSummary(summary)
        candidateContainer.updateConfirmButtonWithList(selectedRooms,selectedCount)
    }

    companion object Starter {
        /**
         * A null activity is silently ignored; a null requestCode starts the screen without
         * expecting a result.
         */
        fun start(activity: Activity?, payload: BaseForwardModel, requestCode: Int?) {
            if (activity == null)
                return
            val intent = Intent(activity, ForwardMultipleActivity::class.java)
            intent.putExtra("FORWARD_KEY_BASE_MODEL", payload)
            if (requestCode == null) {
                activity.startActivity(intent)
            } else {
                activity.startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * Resolved when the activity is constructed; the !! throws if no session is current.
     */
    private val store = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // 256: 多选转发搜索页的请求码
        if (requestCode == 256) {
            // An OK result without data also closes this screen and passes RESULT_OK back to its
            // caller.
            if (data == null) {
                setResult(Activity.RESULT_OK)
                finish()
                return
            }
            mSelectedAdapter.clear()
            val rooms = data.getStringArrayListExtra("FORWARD_MULTI_SEARCH_RESULT_USERNAME")
            // IDs that have no stored summary are dropped.
            val summaries = rooms.mapNotNull { store.getSummary(it) }

            // Skips rooms already selected, so if B is selected and the search returns B and C,
            // only C reaches onRoomSelected.
            summaries.filterNot(selectedRooms::contains).forEach(::onRoomSelected)

            // Redraws the list so its selection marks match the merged selection.
            mRoomsListAdapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_forward_multiple)
        toolbar.apply {
            initToolBar(this)
        }
        roomsList.layoutManager = LinearLayoutManager(this)
        roomsList.adapter = mRoomsListAdapter

        mSelectedAdapter = RoomAvatarAdapter(this@ForwardMultipleActivity, selectedRooms)
        mSelectedAdapter.setOnItemClickListener(object : RoomAvatarAdapter.OnItemClickListener {
            override fun onItemClick(roomSummary: RoomSummary, position: Int) {
                // Removal from the strip goes through the list adapter rather than the avatar
                // adapter directly.
                mRoomsListAdapter.deselectRoom(roomSummary)
            }

        })
        candidateContainer.setAdapter(mSelectedAdapter)

        candidateContainer.setButtonListener(View.OnClickListener {
            // Rebuilt on every click, so the payload always carries the selection as it is at that
            // moment.
            val roomIds = selectedRooms.map(RoomSummary::getRoomId)
            val payload = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL").apply {
                rooms = ArrayList(roomIds)
            }
            // 1: 多选转发模式
            ForwardConfirmFragment.show(1,supportFragmentManager,payload,null)
        })
        // Passes the current selection along with request code 256, which onActivityResult checks
        // for.
        searcher.setOnClickListener {
            val payload = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
            ForwardMultipleSearchActivity.Companion.start(
                this,
                256,
                payload,
                selectedRooms
            )
        }

        // Bound to the activity lifecycle; on error the trace is only printed and the list stays
        // empty.
        Observable.fromCallable(FavouriteRoomsLoader).bindToLifecycle(this)
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mRoomsListAdapter.updateRooms(it, true)
                selectedCount = it.size
                candidateContainer.updateConfirmButtonWithList(selectedRooms,selectedCount)
            }, ErrorLogger)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the button when returning, for example from the search screen or the
        // confirmation step.
        candidateContainer.updateConfirmButtonWithList(selectedRooms,selectedCount)
    }

    /**
     * Runs on the computation thread; a missing session makes the !! throw, and that error reaches
     * ErrorLogger.
     */
    private object FavouriteRoomsLoader : Callable<List<RoomSummary>> {

        override fun call(): List<RoomSummary> {
            return ServiceFactory.getInstance().sessionManager.currentSession!!
                .let {
                    RoomSummaryUtils.loadRoomSummaries(it)
                        .favouriteAndCommonSummariesNoneArchived
                }
        }
    }

    private object ErrorLogger : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }

    }
}

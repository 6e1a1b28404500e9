/*
 * Screen that lists one member's search results in one room and loads them a page at a time.
 * launch passes the room and user IDs as extras, and onCreate reads them back, wires the adapter
 * and an endless-scroll listener, then requests the first page. Each successful response stores
 * nextBatch and tells the scroll listener whether more pages exist, so scrolling near the end
 * triggers loadMoreMessages, which appends. Every failure goes to onSearchError, which only hides
 * the loading view and logs.
 */
package com.syvonix.finochatmessage.detail.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.adapter.MessageSearchAdapter
import kotlinx.android.synthetic.main.activity_room_member_messages_searching.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse

class RoomMemberMessagesSearchingActivity: BaseActivity() {
    companion object Launcher {
        /**
         * The keys "RoomId" and "UserId" must match the ones onCreate reads back.
         */
        fun launch(activity: Activity, roomId: String, userId: String) {
            val intent = Intent(activity, RoomMemberMessagesSearchingActivity::class.java)
                    .putExtra("RoomId", roomId)
                    .putExtra("UserId", userId)
            activity.startActivity(intent)
        }
    }

    /**
     * Wraps the list in a status manager whose empty layout is the no-result view.
     * LazyThreadSafetyMode.NONE builds it on first use without locking, so it must be touched from
     * one thread only; showNoResultView is the only place that touches it.
     */
    private val mStatusManager by lazy(LazyThreadSafetyMode.NONE) {
        val builder = StatusLayoutManager.Builder(list)
        builder.setEmptyLayout(R.layout.sdkcommon_layout_users_preview_searcher_no_result)
        builder.build()
    }

    /**
     * Created in onCreate. Its has-more flag is updated after every successful page, so once a
     * response has no nextBatch it stops triggering further loads.
     */
    private lateinit var mEndlessScroll: EndlessRecyclerViewScrollListener

    /**
     * The first page replaces the adapter's contents and later pages are appended to it.
     */
    private lateinit var mAdapter: MessageSearchAdapter

    private lateinit var mRoomID: String
    private lateinit var mUserId: String

    // Pagination token for the next page; null once there is nothing more to load
    private var nextBatch: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_member_messages_searching)
        initToolBar(toolbar)
        mRoomID = intent.getStringExtra("RoomId")
        mUserId = intent.getStringExtra("UserId")
        mAdapter = MessageSearchAdapter(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        // The three callback arguments are ignored, and each trigger calls loadMoreMessages, which
        // reads nextBatch at call time. The layoutManager assigned just above is what makes the !!
        // hold.
        mEndlessScroll = EndlessRecyclerViewScrollListener(list.layoutManager!!, { _, _, _ ->
            loadMoreMessages()
        }, 5)
        list.addOnScrollListener(mEndlessScroll)
        // Requests the first page as soon as the views are wired.
        searchMessages("")
    }

    private fun searchMessages(key: String) {
        // The !! throws if there is no current session, so this screen needs an active session.
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        // Passes an empty string where loadMoreMessages passes nextBatch, plus 20 as an extra
        // argument that the paging call leaves out.
        session.advanceSearchMedias(null, mRoomID, mUserId, "", null, 20, object : ApiCallback<AdvanceSearchResponse> {
            override fun onSuccess(info: AdvanceSearchResponse) {
                loadingView.visibility = View.GONE
                val searchCategories = info.searchCategories
                // A response with no categories or no roomEvents becomes an empty list and
                // therefore leads to the no-result view.
                val searchResults = searchCategories?.roomEvents?.results ?: ArrayList<Event>()
                nextBatch = searchCategories?.roomEvents?.nextBatch
                // A response that carries a nextBatch keeps paging on. A null nextBatch turns it
                // off, so scrolling no longer calls loadMoreMessages.
                mEndlessScroll.setHasMoreData(nextBatch != null)
                if (!searchResults.isEmpty()) {
                    mAdapter.replaceMessages(searchResults)
                } else {
                    showNoResultView()
                }
            }

            override fun onNetworkError(e: Exception) {
                onSearchError(e, null)
            }

            // e may be null. The string template then yields the text "null", so the error text
            // passed on is never null and a line is always logged.
            override fun onMatrixError(e: MatrixError?) {
                onSearchError(null, "$e")
            }

            override fun onUnexpectedError(e: Exception) {
                onSearchError(e, null)
            }
        })
    }

    /**
     * Hides the loading view and logs, and leaves the list, the empty view and the paging state
     * unchanged. A failed first page therefore shows neither results nor the no-result view.
     */
    private fun onSearchError(e: Exception?, error: String?) {
        loadingView.visibility = View.GONE
        // let returns a non-null value whenever e is non-null, so the elvis branch runs only when
        // e is null and error is set.
        e?.let {
            Log.e("MemberMessagesSearching", "getResult", e)
        } ?: error?.let {
            Log.e("MemberMessagesSearching", "getResult: $error")
        }
    }

    /**
     * Shows the loading view while the page after nextBatch is fetched, then appends that page to
     * the list.
     */
    private fun loadMoreMessages() {
        loadingView.visibility = View.VISIBLE
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        session.advanceSearchMedias(null, mRoomID, mUserId, nextBatch, object : ApiCallback<AdvanceSearchResponse> {
            override fun onSuccess(info: AdvanceSearchResponse) {
                loadingView.visibility = View.GONE
                val searchCategories = info.searchCategories
                val searchResults = searchCategories?.roomEvents?.results ?: ArrayList<Event>()
                nextBatch = searchCategories?.roomEvents?.nextBatch
                mEndlessScroll.setHasMoreData(nextBatch != null)
                // An empty later page appends nothing and, unlike the first page, does not show
                // the no-result view, so earlier results stay visible.
                if (!searchResults.isEmpty()) {
                    mAdapter.appendMessages(searchResults)
                }
            }

            override fun onNetworkError(e: Exception) {
                onSearchError(e, null)
            }

            override fun onMatrixError(e: MatrixError?) {
                onSearchError(null, "$e")
            }

            override fun onUnexpectedError(e: Exception) {
                onSearchError(e, null)
            }
        })
    }

    /**
     * Puts a fixed message into the empty layout's text view, then switches the status manager to
     * its empty layout.
     */
    private fun showNoResultView() {
        val noResultView = mStatusManager.emptyLayout
        noResultView.findViewById<TextView>(R.id.text).text = "没有找到相关内容"
        mStatusManager.showEmptyLayout()
    }
}

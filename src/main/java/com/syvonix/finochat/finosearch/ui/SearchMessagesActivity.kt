/*
 * Shows the results of searching one room's messages for a keyword as a list that loads more pages
 * on scroll. onCreate reads the room and keyword from the intent, wires the adapter and scroll
 * listener, subscribes to debounced edits of the search field and then runs a first, forced
 * search. searchMessages starts a new query and bumps searchGeneration, while loadMoreResults asks
 * for the next page using the nextBatch token. searchTerm, nextBatch and searchGeneration are
 * shared by both paths, and success callbacks whose generation is no longer current are ignored.
 * Failures only hide the spinner and log.
 */
package com.syvonix.finochat.finosearch.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.adapter.EventAdapter
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.finosearch_activity_room_message.*
import com.jakewharton.rxbinding2.widget.RxTextView
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import io.reactivex.functions.Predicate
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse

class SearchMessagesActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys here must match the ones the lazy properties below read back from the
         * intent.
         */
        fun start(context: Context, roomId: String, roomName: String, keyword: String) {
            context.startActivity(Intent(context, SearchMessagesActivity::class.java)
                    .putExtra("EXTRA_ROOM_ID", roomId)
                    .putExtra("EXTRA_ROOM_NAME", roomName)
                    .putExtra("EXTRA_ROOM_KEYWORD", keyword))
        }
    }

    private val mRoomId by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_ROOM_ID")
    }

    private val mRoomName by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_ROOM_NAME")
    }

    private val mRoomKeyword by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_ROOM_KEYWORD")
    }

    /**
     * Wraps the result list so it can be swapped for an empty-result layout. It is built lazily,
     * so it is first touched only after setContentView has created recyclerView.
     */
    private val mStatusManager by lazy {
        StatusLayoutManager.Builder(recyclerView)
                .apply {
                    // layout shown when a search finds nothing
                    setEmptyLayout(R.layout.sdkcommon_layout_users_preview_searcher_no_result)
                }
                .build()
    }

    /**
     * A single span instance is reused for every no-result hint.
     */
    private val colorSpan: ForegroundColorSpan by lazy(LazyThreadSafetyMode.NONE) {
        ForegroundColorSpan(attrColor(R.attr.TP_color_normal))
    }

    private lateinit var mAdapter: EventAdapter

    /**
     * Set only when a first-page search succeeds. loadMoreResults does nothing while it is null.
     */
    private var searchTerm: String? = null

    /**
     * Paging token from the last response. Null means the server reported no further pages.
     */
    private var nextBatch: String? = null

    /**
     * Counts started searches. Callbacks compare their captured value with it to discard results
     * from superseded queries.
     */
    private var searchGeneration = 0

    private lateinit var mEndlessScroll: EndlessRecyclerViewScrollListener

    private fun searchMessages(sequence: CharSequence, force: Boolean = false) {
        // Resets the scroll listener's paging state so a new query starts counting pages from
        // zero.
        mEndlessScroll.resetState()
        // force lets the opening keyword search run even when that keyword is blank.
        if (sequence.isNotBlank() || force) {
            // Text-change events arrive after a debounce, which RxJava runs off the main thread by
            // default, so view changes are posted to the UI thread.
            runOnUiThread { loadingView.visibility = View.VISIBLE }
            val b = sequence.toString()
            val generation = ++searchGeneration
            ServiceFactory.getInstance().sessionManager.currentSession?.advanceSearchMedias(b, mRoomId,
                    "", null, object : ApiCallback<AdvanceSearchResponse> {
                override fun onSuccess(response: AdvanceSearchResponse) {
                    // Example: typing "ab" then "abc" starts generations 1 and 2. If the reply for
                    // "ab" arrives late, it sees 1 ≠ 2 and is dropped.
                    if (generation != searchGeneration) return
                    loadingView.visibility = View.GONE
                    searchTerm = b
                    val list = response.searchCategories?.roomEvents?.results ?: listOf()
                    nextBatch = response.searchCategories?.roomEvents?.nextBatch
                    mEndlessScroll.setHasMoreData(nextBatch != null)
                    if (list.isEmpty()) {
                        showNoResultHint(b)
                    } else {
                        this@SearchMessagesActivity.hideSoftInput()
                        mStatusManager.showSuccessLayout()
                        mAdapter.setEvents(list, b)
                    }

                }

                override fun onMatrixError(e: MatrixError?) {
                    // Kotlin's toString on a null receiver yields "null", so this never passes a
                    // null message.
                    handleSearchError(null, e.toString())
                }

                override fun onUnexpectedError(e: Exception) {
                    handleSearchError(e, null)
                }

                override fun onNetworkError(e: Exception) {
                    handleSearchError(e, null)
                }
            })
        } else {
            // Whitespace-only text passes the non-empty filter but is blank, so it clears the list
            // instead of searching.
            runOnUiThread {
                mStatusManager.showSuccessLayout()
                mAdapter.clear()
            }
        }
    }

    /**
     * When an exception is present it is logged with its stack trace and the method returns, so
     * message is logged only when e is null.
     */
    private fun handleSearchError(e: Exception?, message: String?) {
        loadingView.visibility = View.GONE
        e?.let {
            Log.e("SearchMessagesActivity", "getResult", it)
            return
        }
        message?.let { Log.e("SearchMessagesActivity", "getResult: $it") }
    }

    private fun showNoResultHint(keyword: String) {
        var k = keyword
        // Example: "abcdefghijkl" (12 chars) becomes "abcdefghij" followed by the ellipses string.
        if (k.length > 10) {
            k = k.substring(0, 10) + getString(R.string.ellipses)
        }
        val string = getString(R.string.find_no_relative_results, k)
        val builder = SpannableStringBuilder(string)
        // The coloured range uses fixed offsets into the formatted string. For a 4-char keyword it
        // covers indices 5 to 11.
        builder.setSpan(colorSpan, 5, 7 + k.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mStatusManager.emptyLayout.findViewById<TextView>(R.id.text)
                .text = builder
        mStatusManager.showEmptyLayout()
    }

    private fun loadMoreResults() {
        searchTerm?.also { term ->
            val batch = nextBatch
            // Captured without incrementing, so a new first-page search started while this page
            // loads makes the reply stale.
            val generation = searchGeneration
            loadingView.visibility = View.VISIBLE
            ServiceFactory.getInstance().sessionManager.currentSession?.advanceSearchMedias(term, mRoomId,
                    "", batch, object : ApiCallback<AdvanceSearchResponse> {
                override fun onSuccess(response: AdvanceSearchResponse) {
                    if (generation != searchGeneration) return
                    loadingView.visibility = View.GONE
                    val roomEvents = response.searchCategories?.roomEvents
                    val list = roomEvents?.results ?: listOf()
                    nextBatch = roomEvents?.nextBatch
                    mEndlessScroll.setHasMoreData(nextBatch != null)
                    // An empty page leaves the list as it is, but hasMoreData has already been
                    // updated above.
                    if (list.isNotEmpty()) {
                        this@SearchMessagesActivity.hideSoftInput()
                        mAdapter.addEvents(list, term)
                    }
                }

                override fun onMatrixError(e: MatrixError?) {
                    handleSearchError(null, e.toString())
                }

                override fun onUnexpectedError(e: Exception) {
                    handleSearchError(e, null)
                }

                override fun onNetworkError(e: Exception) {
                    handleSearchError(e, null)
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initSearchHeader() {
        // Example: "Marketing" (9 chars) is shown as "Market...".
        if (mRoomName.length <= 6) {
            roomNameHint.text = mRoomName
        } else {
            roomNameHint.text = mRoomName.substring(0, 6) + "..."
        }
        edt_search.setText(mRoomKeyword.toString())
        // Places the cursor after the prefilled keyword.
        edt_search.setSelection(mRoomKeyword.length)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finosearch_activity_room_message)

        initToolBar(toolbar)
        initSearchHeader()

        mAdapter = EventAdapter(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        // Each time the listener asks for more, it calls loadMoreResults, which continues the
        // current searchTerm from nextBatch.
        mEndlessScroll = EndlessRecyclerViewScrollListener(recyclerView.layoutManager!!, { _, _, _ ->
            loadMoreResults()
        }, 14)
        recyclerView.addOnScrollListener(mEndlessScroll)

        // Edits trigger a search only after 500 ms without typing. The subscription ends with the
        // activity's lifecycle, and empty text is filtered out before searchMessages.
        RxTextView.textChanges(edt_search)
                .debounce(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .filter(NonEmptyFilter)
                .subscribe {
                    searchMessages(it)
                }

        // Runs the keyword passed to start right away, without waiting for the debounce.
        searchMessages(mRoomKeyword, true)
    }

    /**
     * Rejects only zero-length text. Whitespace is handled later by the blank check in
     * searchMessages.
     */
    private object NonEmptyFilter : Predicate<CharSequence> {
        override fun test(t: CharSequence): Boolean {
            return t.isNotEmpty()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels text searches still running on the session when the screen is destroyed.
        ServiceFactory.getInstance().sessionManager.currentSession?.cancelSearchMessagesByText()
    }
}

/*
 * Runs an in-room search screen: text typed in edt_search drives a paged advanceSearchMedias
 * request on the current session, and the results are shown through RoomSearchAdapter in
 * recyclerView. A SearchFragment and SearchFiltersView run filter-type searches through
 * SearchViewModel instead. The page-state strings held by the view model's controller decide which
 * path is active. Typing runs the activity's own search only in "onEnter", the Enter key runs the
 * view model's search in every other state, and onBackPressed unwinds those states. A first-page
 * request stores searchKeyword and nextBatch, and loadMoreResults, fired by the endless scroll
 * listener, pages on with them. onCreate must set up the view model before the fragment, the list
 * and the observers, because they all read viewModel or adapter.
 */
package com.syvonix.finochatmessage.search.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.Utils
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.adapter.RoomSearchAdapter
import com.syvonix.finochatmessage.search.viewmodel.SearchViewModel
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.utils.replaceFragment
import kotlinx.android.synthetic.main.fc_activity_room_detail_search.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse

@SuppressLint("CheckResult")
class SearchActivity : BaseActivity(), SearchFiltersView.FilterListener, SearchFragment.FilterTypeListener {
    companion object {
        /**
         * Does nothing when activity is null. The three extras are read back as roomId, isDirect
         * and the specific type checked in onCreate and onBackPressed.
         */
        fun start(activity: Activity?, roomId: String, isDirect: Boolean, specificType: String? = null) {
            (activity ?: return).startActivity(
                Intent(activity, SearchActivity::class.java)
                    .putExtra("ROOM_IS_DIRECT", isDirect)
                    .putExtra("ROOM_ID", roomId)
                    .putExtra("EXTRA_SPECIFIC_TYPE", specificType)
            )
        }
    }

    @Suppress("DEPRECATION")
    fun getViewModel(): SearchViewModel {
        // ViewModelProviders scopes the instance to this activity, so repeated calls return the
        // same SearchViewModel for as long as that scope lives.
        return ViewModelProviders.of(this).get(SearchViewModel::class.java)
    }

    private lateinit var viewModel: SearchViewModel
    /**
     * Read from the intent on first use, which is initViewModel during onCreate. The lazy has no
     * locking.
     */
    private val roomId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("ROOM_ID") }
    private val isDirect by lazy(LazyThreadSafetyMode.NONE) { intent.getBooleanExtra("ROOM_IS_DIRECT", false) }
    private lateinit var adapter: RoomSearchAdapter
    /**
     * Paging token from the latest response. Null means there is no further page, and it also
     * switches off the scroll listener through setHasMoreData.
     */
    private var nextBatch: String? = null
    /**
     * Set only when a first-page response is accepted. loadMoreResults pages for this keyword
     * alone and drops replies for any other keyword.
     */
    private var searchKeyword: String? = null

    /**
     * Wraps recyclerView so it can switch between the list and the no-result layout. It is built
     * the first time it is touched.
     */
    private val statusManager by lazy {
        StatusLayoutManager.Builder(recyclerView)
                .setEmptyLayout(R.layout.sdkcommon_layout_users_preview_searcher_no_result)
                .build()
    }
    private val colorBlue by lazy { attrColor(R.attr.TP_color_normal) }
    private val colorSpan by lazy { ForegroundColorSpan(colorBlue) }
    private lateinit var fragment: SearchFragment

    private lateinit var endlessScrollListener: EndlessRecyclerViewScrollListener

    private fun search(text: CharSequence) {
        // Paging state starts over for every new keyword, so a stale "no more data" flag cannot
        // block the new result set.
        endlessScrollListener.resetState()
        // Blank text clears the list and shows the normal layout without sending any request.
        if (text.isBlank()) {
            runOnUiThread {
                statusManager.showSuccessLayout()
                adapter.clearResults()
            }
            return
        }
        runOnUiThread {
            loadingView.visibility = View.VISIBLE
        }
        val keyword = text.toString()
        // A null batch token asks for the first page. When there is no current session the call is
        // skipped.
        ServiceFactory.getInstance().sessionManager.getCurrentSession()?.advanceSearchMedias(
            keyword,
            roomId,
            "",
            null,
            object : ApiCallback<AdvanceSearchResponse> {
                override fun onSuccess(info: AdvanceSearchResponse) {
                    // A response for text that is no longer in the search box is ignored.
                    if (keyword != edt_search.text.toString()) return
                    loadingView.visibility = View.GONE
                    searchKeyword = keyword
                    // A response without categories counts as an empty list, so it ends in the
                    // empty layout.
                    val events = info.searchCategories?.roomEvents?.results ?: emptyList()
                    nextBatch = info.searchCategories?.roomEvents?.nextBatch
                    endlessScrollListener.setHasMoreData(nextBatch != null)
                    if (events.isEmpty()) {
                        this@SearchActivity.showEmptyResult(keyword)
                    } else {
                        statusManager.showSuccessLayout()
                        adapter.replaceResults(events, keyword)
                    }
                }

                override fun onMatrixError(e: MatrixError?) {
                    this@SearchActivity.showSearchError(msg = e.toString())
                }

                override fun onNetworkError(e: Exception) {
                    this@SearchActivity.showSearchError(e)
                }

                override fun onUnexpectedError(e: Exception) {
                    this@SearchActivity.showSearchError(e)
                }
            })
    }

    /**
     * Hides the loading view and logs once. An exception takes precedence over a message because
     * each branch returns early. onMatrixError passes e.toString(), so a null error logs the text
     * "null".
     */
    private fun showSearchError(e: Exception? = null, msg: String? = null) {
        loadingView.visibility = View.GONE
        e?.also {
            Log.e("SearchActivity", "getResult", it)
            return
        }
        msg?.also {
            Log.e("SearchActivity", "getResult: $it")
            return
        }
    }

    private fun showEmptyResult(keyword: String) {
        // Keywords longer than 10 characters are cut. For example, "abcdefghijkl" (12 characters)
        // becomes "abcdefghij" followed by the ellipsis string.
        val key = if (keyword.length > 10) keyword.substring(0, 10) + getString(R.string.ellipses) else keyword
        val span = SpannableStringBuilder(getString(R.string.find_no_relative_results, key))
        // The colored range is a fixed offset into the formatted resource string. For the key
        // "hello" (length 5), the span covers characters 5 to 12.
        span.setSpan(colorSpan, 5, key.length + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tv = statusManager.emptyLayout.findViewById<TextView>(R.id.text)
        tv.text = span
        statusManager.showEmptyLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fc_activity_room_detail_search)
        initToolBar(toolbar, null)
        // viewModel.init decides whether the screen can run. When it returns false, the activity
        // closes before any view is wired.
        if (!initViewModel()) {
            finish()
            return
        }
        initFragment()
        initRecyclerView()
        observeViewModel()
        var specificType = intent.getStringExtra("EXTRA_SPECIFIC_TYPE")
        // A type passed by the caller is applied at once, exactly as if the user had picked it in
        // the filter view.
        if (!specificType.isNullOrEmpty()) onFilterChanged(specificType)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the current session, if there is one, to cancel its text searches when the screen
        // is destroyed.
        ServiceFactory.getInstance().sessionManager.getCurrentSession()?.cancelSearchMessagesByText()
    }

    private fun toggleFilters() {
        // filterViewVisible is kept equal to the panel's real visibility, and its observer flips
        // the arrow icon.
        if (search_filters_view.visibility == View.VISIBLE) {
            search_filters_view.hide()
            viewModel.controller.filterViewVisible.value = false
        } else {
            search_filters_view.show()
            viewModel.controller.filterViewVisible.value = true

        }
    }

    /**
     * 过滤器的类型 "none"：不过滤 "media":图片和视频 "url": 链接 "file": 文件 "date": 日期 "members":群成员
     */
    private fun applyFilterType(filterType: String) {
        // An unknown type gives an empty label. For "url", the label is the link string and the
        // hint becomes search_with_filter formatted with that label.
        val filterText = when (filterType) {
            "none" -> {
                getString(R.string.all)
            }
            "media" -> {
                getString(R.string.fino_message_search_video_and_picture)
            }
            "url" -> {
                getString(R.string.fino_message_search_link)
            }
            "members" -> {
                getString(R.string.fino_message_search_group_member)
            }
            "date" -> {
                getString(R.string.fino_message_search_date)
            }
            "file" -> {
                getString(R.string.fino_message_search_file)
            }
            else -> {
                ""
            }
        }
        viewModel.controller.searchHint.value = if (filterType == "none") getString(R.string.search)
        else getString(R.string.search_with_filter, filterText)
        viewModel.controller.filterText.value = filterText
    }

    /**
     * Only runs after a first page has been accepted, and it continues from the stored nextBatch
     * token.
     */
    private fun loadMoreResults() {
        val keyword = searchKeyword ?: return
        loadingView.visibility = View.VISIBLE
        ServiceFactory.getInstance().sessionManager.getCurrentSession()?.advanceSearchMedias(
            keyword,
            roomId,
            "",
            nextBatch,
            object : ApiCallback<AdvanceSearchResponse> {
                override fun onSuccess(info: AdvanceSearchResponse) {
                    // If the keyword was replaced while this page was loading, the reply is
                    // discarded.
                    if (keyword != searchKeyword) return
                    loadingView.visibility = View.GONE
                    val events = info.searchCategories?.roomEvents?.results ?: emptyList()
                    nextBatch = info.searchCategories?.roomEvents?.nextBatch
                    endlessScrollListener.setHasMoreData(nextBatch != null)
                    // An empty page appends nothing, but hasMoreData has already been updated from
                    // the new token.
                    if (events.isNotEmpty()) {
                        adapter.appendResults(keyword, events)
                    }
                }

                override fun onMatrixError(e: MatrixError?) {
                    this@SearchActivity.showSearchError(msg = e.toString())
                }

                override fun onNetworkError(e: Exception) {
                    this@SearchActivity.showSearchError(e)
                }

                override fun onUnexpectedError(e: Exception) {
                    this@SearchActivity.showSearchError(e)
                }
            })
    }

    private fun initViewModel(): Boolean {
        viewModel = getViewModel()
        val span = ForegroundColorSpan(attrColor(R.attr.TP_color_normal))
        // The Boolean result of viewModel.init decides in onCreate whether the activity continues
        // or finishes.
        return viewModel.init(intent, span, roomId, isDirect)
    }

    private fun initFragment() {
        fragment = SearchFragment.newInstance(roomId)
        fragment.setFilterListener(this)
        // The fragment is added only when the container is empty, so a fragment restored by the
        // fragment manager is not replaced.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            replaceFragment(R.id.container, fragment)
        }
    }

    private fun initRecyclerView() {
        // Requires a current session; the !! throws if there is none. The room's state feeds both
        // the adapter and the filter options.
        val roomState =
            ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.dataHandler.store
                .getRoom(roomId).state
        adapter = RoomSearchAdapter(this, roomState)
        recyclerView.run {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = this@SearchActivity.adapter
        }
        // Scrolling near the end calls loadMoreResults. resetState and setHasMoreData in the
        // search callbacks keep the listener in step with the paging.
        endlessScrollListener = EndlessRecyclerViewScrollListener(recyclerView.layoutManager!!, { _, _, _ -> loadMoreResults() }, 5)
        recyclerView.addOnScrollListener(endlessScrollListener)
        iv_arrow.setOnClickListener { toggleFilters() }
        tv_filter.setOnClickListener { toggleFilters() }
        search_filters_view.setFilterListener(this)
        search_filters_view.updateFilters(isDirect, roomState)

        // RxBinding's textChanges also emits the current text on subscribe. bindToLifecycle ends
        // the subscription with the activity.
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(edt_search).compose(bindToLifecycle()).subscribe {
            if (it.isNullOrEmpty()) {
                // Empty text brings the fragment back and hides the results area. It then resets
                // the controller's keyword, load-more and empty flags.
                container.visibility = View.VISIBLE
                layoutContainer.visibility = View.GONE
                viewModel.controller.isEmpty.value = false
                viewModel.controller.keyword.value = ""
                viewModel.controller.onLoadMore.value = ""
                val list = viewModel.controller.resultList.value as ArrayList<*>?
                list?.clear()
                // Assigning the same list object again makes LiveData notify its observers of the
                // in-place clear.
                viewModel.controller.resultList.value = viewModel.controller.resultList.value
                // Clearing the text while in "onSearchAll" returns to the entry state and hides
                // the filter entry.
                if (viewModel.controller.pageState.value == "onSearchAll") {
                    viewModel.controller.pageState.value = "onEnter"
                    viewModel.controller.filterEnterVisible.value = false
                }
            } else {
                // The activity's own search runs only in "onEnter". In the other states the view
                // model searches when Enter is pressed.
                if (viewModel.controller.pageState.value == "onEnter") {
                    container.visibility = View.GONE
                    layoutContainer.visibility = View.VISIBLE
                    search(it)
                }
            }
        }
        recyclerView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                hideSoftInput()
            }

            false
        }
        edt_search.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Acts only on key-up, so one press does not run twice. The keyboard is hidden
                // after a 100 ms delay. Returning false leaves the key unconsumed.
                if (event.action == KeyEvent.ACTION_UP) {
                    edt_search.postDelayed({
                        hideSoftInput()
                    }, 100)
                    if (viewModel.controller.pageState.value != "onEnter") {
                        viewModel.search(edt_search.text.toString())
                    }
                }

            }
            false
        }
    }

    private fun observeViewModel() {
        with(viewModel.controller) {
            // Each controller LiveData maps onto one widget property, so state changes made
            // elsewhere show up in the toolbar views.
            observe(filterEnterVisible) {
                iv_arrow.visibility = if (it) View.VISIBLE else View.GONE
                tv_filter.visibility = if (it) View.VISIBLE else View.GONE
            }
            observe(filterViewVisible) {
                iv_arrow.setBackgroundResource(if (it) R.drawable.arrow_close else R.drawable.arrow_open)
            }
            observe(filterText) {
                tv_filter.text = it
            }
            observe(searchHint) {
                edt_search.hint = it
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        // A touch-down outside the search box hides the keyboard, then goes through the normal
        // dispatch.
        if (action == MotionEvent.ACTION_DOWN) {
            if (Utils.isEventOutSideView(edt_search, ev)) {
                hideSoftInput()
            }
            return super.dispatchTouchEvent(ev)
        }
        // Other actions go to the window first and reach onTouchEvent only if the window does not
        // handle them.
        return if (window.superDispatchTouchEvent(ev)) true else onTouchEvent(ev)
    }

    override fun onBackPressed() {
        var specificType = intent.getStringExtra("EXTRA_SPECIFIC_TYPE")
        // A screen opened for one specific type always closes on back.
        if (specificType?.isNotEmpty() == true) {
            finish()
            return
        }
        // "onSearchSpecific" goes back to the entry state with a cleared list.
        // "onSearchUnSpecific" goes back to "onSearchAll" and refreshes the results. Any other
        // state closes the screen.
        when (viewModel.controller.pageState.value) {
            "onSearchSpecific" -> {
                // 更改搜索状态
                viewModel.setSearchType("none")
                val list = viewModel.controller.resultList.value as ArrayList<*>?
                list?.clear()
                viewModel.controller.resultList.value = viewModel.controller.resultList.value
                viewModel.controller.pageState.value = "onEnter"
                applyFilterType("none")
                viewModel.controller.isEmpty.value = false
                return
            }
            "onSearchUnSpecific" -> {
                // 更改搜索状态
                viewModel.setSearchType("none")
                // 更改状态
                viewModel.controller.pageState.value = "onSearchAll"
                applyFilterType("none")
                viewModel.refreshResults()
                return
            }
        }
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button acts as back, and every item is reported as handled.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    override fun getSelectedFilter(): String? {
        // Answers with roomId.
        return roomId
    }

    /**
     * "none" moves to "onSearchAll" and any other type to "onSearchUnSpecific". In both cases the
     * current text is searched again through the view model and the panel is hidden.
     */
    override fun onFilterChanged(filterType: String) {
        // 更改搜索状态
        viewModel.setSearchType(filterType)
        // hideFilterLayout
        viewModel.controller.filterViewVisible.value = false
        // 设置搜索状态是all还是unspecific
        viewModel.controller.pageState.value = if (filterType == "none") "onSearchAll"
        else "onSearchUnSpecific"
        // 根据指定规则搜索
        viewModel.search(edt_search.text.toString())

        // 处理正常的变化
        applyFilterType(filterType)
        search_filters_view.hide()
    }

    /**
     * Sets "onSearchSpecific" and hides the filter entry, so back goes through the specific branch
     * of onBackPressed.
     */
    override fun onFilterSelected(filterType: String) {
        // 更改搜索状态
        viewModel.setSearchType(filterType)
        // 更改状态
        viewModel.controller.pageState.value = "onSearchSpecific"
        // 隐藏过滤功能区
        viewModel.controller.filterEnterVisible.value = false
        // 根据指定规则搜索
        viewModel.search(edt_search.text.toString())
        // 对文件type处理
        applyFilterType(filterType)
    }
}

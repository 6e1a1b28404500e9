/*
 * Shows in-room search as a grid of filter choices above a paged list of results. observeViewModel
 * binds the state in the view model's controller to the views. searchMessages fetches further
 * pages through the current session's advanceSearchMedias call, using the stored keyword and
 * nextBatch token. The endless-scroll listener calls searchMessages, and both onLoadMore and
 * successful responses update nextBatch and tell the listener whether more data exists. Filter
 * taps go to an externally set FilterTypeListener.
 */
package com.syvonix.finochatmessage.search.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.EndlessRecyclerViewScrollListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.search.adapter.SearchFilterAdapter
import com.syvonix.finochatmessage.search.adapter.SearchResultAdapter
import com.syvonix.finochatmessage.search.viewmodel.SearchViewModel
import kotlinx.android.synthetic.main.fc_fragment_room_detail_search.*
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse

class SearchFragment : BaseFragment(), SearchFilterAdapter.FilterTypeListener {

    private lateinit var filtersAdapter: SearchFilterAdapter

    private var keyword: String? = null

    private var filterListener: FilterTypeListener? = null

    /**
     * This is the paging token sent with each request; null means the server reported no further
     * page.
     */
    private var nextBatch: String? = null
    private lateinit var mEndlessScroll: EndlessRecyclerViewScrollListener
    private lateinit var searchAdapter: SearchResultAdapter

    /**
     * The host must be a SearchActivity, because the cast throws on first access otherwise.
     */
    private val viewModel: SearchViewModel by lazy {
        (activity as SearchActivity).getViewModel()
    }

    /**
     * The selection is dropped if setFilterListener was never called.
     */
    override fun onFilterTypeSelected(filterType: String) {
        filterListener?.onFilterSelected(filterType)
    }

    interface FilterTypeListener {
        fun onFilterSelected(filterType: String)
    }

    companion object {
        /**
         * The room id is read back under the same "RoomId" key in onActivityCreated to build the
         * filter adapter.
         */
        fun newInstance(roomId: String?) = SearchFragment().apply {
            val bundle = Bundle()
            bundle.putString("RoomId", roomId)
            arguments = bundle
        }
    }

    /**
     * Callbacks can arrive after the view is destroyed, so the method exits before touching views;
     * an exception is logged in preference to the message.
     */
    private fun handleResultError(e: Exception?, s: String?) {
        if (view == null) return
        loadingView.isGone = true
        if (e != null) {
            Log.e("SearchFragment", "getResult", e)
        } else if (s != null) {
            Log.e("SearchFragment", "getResult: $s")
        }
    }

    private fun searchMessages() {
        // Without a keyword no request is made and the spinner stays as it was.
        val keyword = keyword ?: return
        // If the fragment is detached, the spinner is skipped but the request below still runs.
        activity?.runOnUiThread {
            loadingView.isVisible = true
        }

        val sessionManager = ServiceFactory.getInstance().sessionManager
        // This throws if no session is active.
        val session = sessionManager.getCurrentSession()!!
        session.advanceSearchMedias(keyword,
                viewModel.roomId,
                viewModel.searchType,
                nextBatch,
                object : ApiCallback<AdvanceSearchResponse> {
                    override fun onSuccess(info: AdvanceSearchResponse) {
                        if (view == null) return
                        loadingView.isGone = true
                        // A response without categories counts as an empty page, so only the
                        // paging state changes.
                        val results = info.searchCategories?.roomEvents?.results ?: arrayListOf()
                        nextBatch = info.searchCategories?.roomEvents?.nextBatch
                        // A null token, for example, stops the scroll listener from requesting
                        // more pages.
                        mEndlessScroll.setHasMoreData(nextBatch != null)
                        if (results.isNotEmpty()) {
                            searchAdapter.appendResults(results)
                        }
                    }

                    override fun onMatrixError(e: MatrixError?) {
                        // A null error is logged as the text "null".
                        handleResultError(null, e.toString())
                    }

                    override fun onNetworkError(e: Exception) {
                        handleResultError(e, null)
                    }

                    override fun onUnexpectedError(e: Exception) {
                        handleResultError(e, null)
                    }

                })
    }

    private fun observeViewModel() {
        viewModel.controller.run {
            // The filter grid shows only in the "onEnter" page state.
            observe(pageState) {
                rl_filters.isVisible = it == "onEnter"
            }

            observe(isEmpty, EmptyStateObserver(this, this@SearchFragment))

            observe(isLoading, LoadingStateObserver(this, this@SearchFragment))

            observe(emptyHint) {
                tv_empty.text = it
            }

            observe(resultList) {
                this@SearchFragment.keyword = viewModel.searchType
                // The scroll state is reset before the list is replaced, so paging restarts from
                // the new first page.
                mEndlessScroll.resetState()
                searchAdapter.setResults(it, viewModel.searchType)
            }

            observe(searchFilters) {
                filtersAdapter.setFilters(it)
            }

            observe(onLoadMore) {
                nextBatch = it
                // An empty token is treated like null and ends paging.
                mEndlessScroll.setHasMoreData(!it.isNullOrEmpty())
            }

            observe(this.keyword) {
                this@SearchFragment.keyword = it
            }
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fc_fragment_room_detail_search, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            val roomId = arguments?.getString("RoomId")
            filtersAdapter = SearchFilterAdapter(it, roomId)
            filtersAdapter.setListener(this@SearchFragment)
            rv_filters.run {
                // The grid lays out filters in three vertical columns.
                layoutManager = GridLayoutManager(this@SearchFragment.context, 3, GridLayoutManager.VERTICAL, false)
                adapter = filtersAdapter
            }

            searchAdapter = SearchResultAdapter(it)
            // Stable ids let RecyclerView keep item identity when pages are appended.
            searchAdapter.setHasStableIds(true)
            rv_search_result.run {
                layoutManager = LinearLayoutManager(it)
                adapter = searchAdapter

                // Loads the next page of results while scrolling
                mEndlessScroll = EndlessRecyclerViewScrollListener(
                        this.layoutManager!!,
                        { _, _, _ -> searchMessages() }, 6)
                addOnScrollListener(mEndlessScroll)
            }
        }
        // Observers are registered last because they use the adapters and mEndlessScroll created
        // above; if the activity is null, those lateinit fields stay unset and any callback that
        // uses them will throw.
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A later call replaces the earlier listener.
     */
    fun setFilterListener(l: FilterTypeListener) {
        filterListener = l
    }

}

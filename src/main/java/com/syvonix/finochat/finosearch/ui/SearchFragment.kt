/*
 * Builds the search screen: a grid of filter types, a tab strip of search categories and a result
 * list. Tab titles are fixed at construction from the app's search config flags, and
 * onActivityCreated wires the adapters, creates the tabs and records each title's position. Data
 * flows one way from the view model's controller, whose live values are observed to fill the
 * adapters and toggle the empty, loading and type views. Tab selection maps a label back to a key
 * through CategoryMaps and hands it to the host activity, while selectTab maps a key to a label
 * and then to a tab position.
 */
package com.syvonix.finochat.finosearch.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.adapter.FilterAdapter
import com.syvonix.finochat.finosearch.adapter.SearchAdapter
import com.syvonix.finochat.finosearch.listener.SearchListener as SearchActionListener
import com.syvonix.finochat.finosearch.category.CategoryMaps
import com.syvonix.finochat.finosearch.category.SearchViewModel
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.custom.LoadingView
import com.syvonix.finochat.services.ServiceFactory
import com.google.android.material.tabs.TabLayout

class SearchFragment : BaseFragment() {

    private lateinit var typesAdapter: FilterAdapter
    private lateinit var searchAdapter: SearchAdapter

    /**
     * Not synchronized, so it must only be read on the main thread; the host activity must be a
     * SearchActivity or the cast throws.
     */
    private val viewModel: SearchViewModel by lazy(LazyThreadSafetyMode.NONE) {
        (activity as SearchActivity).obtainViewModel()
    }

    /**
     * List order is tab order, and the first title is always present.
     */
    private val tabTitles = arrayListOf("全部")

    // Tab title -> tab position
    private val tabsIndex = hashMapOf<String, Int>()

    /**
     * Runs at construction, so config changes later have no effect on this instance; the group tab
     * is added unconditionally. Example: with only the contact and message flags on, the list
     * holds four titles at positions 0 to 3.
     */
    init {
        if (ServiceFactory.getInstance().options.appConfig.search.searchContact) {
            tabTitles.add("通讯录")
        }
        if (ServiceFactory.getInstance().options.appConfig.search.searchMessage) {
            tabTitles.add("聊天记录")
        }
        tabTitles.add("群聊")
        if (ServiceFactory.getInstance().options.appConfig.search.searchChannel) {
            tabTitles.add("频道")
        }
        if (ServiceFactory.getInstance().options.appConfig.search.searchApplet) {
            tabTitles.add("小程序")
        }
        if (ServiceFactory.getInstance().options.appConfig.search.searchNetdisk) {
            tabTitles.add("网盘")
        }
        if (ServiceFactory.getInstance().options.appConfig.search.searchShareNetdisk) {
            tabTitles.add("共享盘")
        }
        if (ServiceFactory.getInstance().options.appConfig.search.searchKnowledge) {
            tabTitles.add("知识库")
        }
    }

    /**
     * Goes key to label to position; an unknown key, or a label with no tab because its flag was
     * off, returns without selecting.
     */
    fun selectTab(type: String) {
        val label = CategoryMaps.instance.keyToLabel.get(type)
            ?: return
        val index = tabsIndex.get(label)
            ?: return
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .getTabAt(index)?.select()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity!!
        typesAdapter = FilterAdapter(activity)
        requireView().findViewById<RecyclerView>(R.id.typesSelector).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = typesAdapter
        }

        searchAdapter = SearchAdapter(activity).apply {
            setHasStableIds(true)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_search_result).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = searchAdapter
        }

        var index = 0
        for (title in tabTitles) {
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .addTab(requireView().findViewById<TabLayout>(R.id.tabLayout)
                .newTab().setText(title))
            // Duplicate titles would keep only the last position.
            tabsIndex.put(title, index++)
        }
        // The listener is added after the tabs, so the first tab's automatic selection during
        // addTab never reaches it.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Also fires when selectTab selects a tab; a title with no key in labelToKey is
            // ignored, and the host activity must implement the search listener.
            override fun onTabSelected(tab: TabLayout.Tab) {
                CategoryMaps.instance.labelToKey[tab.text.toString()]
                    ?.let {
                        (activity as SearchActionListener).onSearchSpecificMultiTypes(it)
                    }
            }
        })

        viewModel.controller.let { controller ->
            observe(controller.emptyHint) { text ->
                requireView().findViewById<TextView>(R.id.tv_empty).text = text
            }
            observe(controller.resultList) { list ->
                searchAdapter.setResults(list)
            }
            observe(controller.searchFilters) { filters ->
                typesAdapter.setFilters(filters)
            }
            // The empty view depends on both isEmpty and isLoading, so each observer recomputes it
            // with the other's current value; a missing isLoading value keeps it hidden.
            observe(controller.isEmpty) { isEmpty ->
                requireView().findViewById<LinearLayout>(R.id.rl_empty).visibility =
                    if (isEmpty && controller.isLoading.value == false) View.VISIBLE else View.GONE
            }
            observe(controller.isLoading) { isLoading ->
                requireView().findViewById<LoadingView>(R.id.loadingView).visibility =
                    if (isLoading) View.VISIBLE else View.GONE
                // A null isEmpty counts as not empty here.
                requireView().findViewById<LinearLayout>(R.id.rl_empty).visibility =
                    if (!isLoading && controller.isEmpty.value == true) View.VISIBLE else View.GONE
            }
            // The type grid shows only in the "onEnter" state; the tab strip is shown on
            // "onSearchAll" and nothing here hides it again.
            observe(controller.pageState) { state ->
                requireView().findViewById<LinearLayout>(R.id.typesContainer).visibility =
                    if (state == "onEnter") View.VISIBLE else View.GONE
                if (state == "onSearchAll") {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).visibility =
                        View.VISIBLE
                    viewModel.setIsInitialized(true)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(R.layout.finosearch_fragment_search, container, false)

}

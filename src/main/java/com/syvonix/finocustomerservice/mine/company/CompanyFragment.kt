/*
 * Shows a list of company names under a vertical tab strip of industry catalogs, with sticky
 * initial-letter headers and a letter side bar for jumping through the list. The
 * IndustryViewModel, shared across the activity, loads the industries. On success, the first
 * industry's items are sorted with HanZiComparator, shown in the list and passed to the side bar,
 * and the tabs are built from all industries. Selecting a tab repeats the sort, display and side
 * bar update for that industry. Tapping a company sends the selected tab's title and the company
 * name to saveCompany.
 */
package com.syvonix.finocustomerservice.mine.company

import com.syvonix.finochat.components.recyclerview.item
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.components.utils.HanZiComparator
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.room.detail.tools.SideBar
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Industry
import com.syvonix.finocustomerservice.model.Resource
import com.syvonix.finocustomerservice.mine.company.industry.IndustryViewModel
import com.syvonix.utility.utils.attrColor
import kotlinx.android.synthetic.main.fragment_company.*
import kotlinx.android.synthetic.main.item_swan_company.view.*
import q.rorbin.verticaltablayout.VerticalTabLayout
import q.rorbin.verticaltablayout.adapter.TabAdapter
import q.rorbin.verticaltablayout.widget.ITabView
import q.rorbin.verticaltablayout.widget.TabView

class CompanyFragment : BaseFragment() {

    /**
     * Scoped to the activity, so fragments of the same activity get one shared instance and its
     * data. The `activity!!` throws if this is first read while the fragment is detached.
     */
    private val industryViewModel by lazy {
        ViewModelProviders.of(activity!!).get(IndustryViewModel::class.java)
    }

    /**
     * Assigned in onViewCreated. The header adapter, the observer and the tab listener all read
     * it, so none of them may run before then.
     */
    lateinit var companyAdapter: BaseAdapter<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_company, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        rv_company.layoutManager = LinearLayoutManager(rv_company.context)

        // The decoration asks StickyHeaderAdapter for a header id per row. The header text comes
        // from the same getInitial used by the side bar.
        rv_company.addItemDecoration(ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(StickyHeaderAdapter()))

        val adapter = BaseAdapter<String>()
        adapter.run {
            // The first lambda binds the name to the row. The second is the click handler: it uses
            // the currently selected tab's title as the industry argument and passes null as the
            // third argument.
            item(R.layout.item_swan_company, ::ViewHolder, { data: String, _: Int ->
                itemView.tv_company.text = data
            },
                { data: String, _: Int ->
                    industryViewModel.saveCompany(vtl_company.getTabAt(vtl_company.selectedTabPosition).title.content, data, null)
                }
            )
        }

        rv_company.adapter = adapter
        companyAdapter = adapter

        industryViewModel.loadIndustries()

        observe(industryViewModel.industries) {
            when (it) {
                is Resource.Success -> {
                    it.data?.let { data ->
                        if (data.isNotEmpty()) {
                            // Only the first industry is listed at load time, which matches tab 0
                            // being painted white at the end of updateTabs.
                            val items = data[0].items.sortedWith(compareBy(HanZiComparator()) { it })
                            companyAdapter.setData(items)

                            updateSideBar(items)

                            updateTabs(data)
                        }
                    }
                }
                is Resource.Error -> Toast.makeText(requireActivity(), it.message ?: "", Toast.LENGTH_SHORT).show()
            }
        }

    }

    private fun updateTabs(industries: List<Industry>) {
        // The tab adapter captures this list. A tab position indexes both titles and industries,
        // so the two lists stay in the same order.
        val titles = industries.mapTo(ArrayList(industries.size)) { it.catalog }
        //设置适配器
        vtl_company.setTabAdapter(object : TabAdapter {
            override fun getBadge(position: Int): ITabView.TabBadge? {
                return null
            }

            override fun getIcon(position: Int): ITabView.TabIcon? {
                return null
            }

            override fun getTitle(position: Int): ITabView.TabTitle {
                return ITabView.TabTitle.Builder()
                    .setContent(titles[position])
                    .setTextColor(context!!.attrColor(R.attr.TP_color_normal), Color.parseColor("#999999"))
                    .build()
            }

            override fun getBackground(position: Int): Int {
                return 0
            }

            override fun getCount(): Int {
                return titles.size
            }
        })

        vtl_company.addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabView?, position: Int) {
            }

            override fun onTabSelected(tab: TabView?, position: Int) {
                /**
                 *  tabCount = 3;
                 *  i = 0, i != 1 -> true
                 *  i = 1, i != 1 -> false
                 *  i = 2, i != 1 -> true
                 *  i = 3, i != 1 -> true
                 */
                val items = industries[position].items
                // The selected tab is painted white and every other index is painted light grey,
                // so only the selected tab stands out.
                tab?.setBackgroundColor(Color.WHITE)
                val tabCount = vtl_company.tabCount
                for (i in 0..tabCount) {
                    if (i != position) {
                        vtl_company.getTabAt(i)?.setBackgroundColor(Color.parseColor("#f7f7f7"))
                    }
                }

                val sorted = items.sortedWith(compareBy(HanZiComparator()) { it })
                companyAdapter.setData(sorted)

                updateSideBar(sorted)
            }
        })
        // The initial highlight goes on tab 0 because the observer first shows industries[0].
        vtl_company.getTabAt(0)?.setBackgroundColor(Color.WHITE)
    }

    private fun updateSideBar(items: List<String>) {
        // An empty list returns before clear(), so the side bar keeps the letters from the
        // previous list.
        if (items.isEmpty()) {
            return
        }
        sidebar.clear()

        val nonEmpty = ArrayList<String>()
        items.filterTo(nonEmpty) { it.isNotEmpty() }

        val initials = ArrayList<String>(nonEmpty.size)
        nonEmpty.mapTo(initials) { getInitial(it) }

        // One letter is added per non-empty name, so repeated initials are added repeatedly. For
        // example, "apple" gives "A", while "3M" gives "3", which fails [A-Z] and becomes "#".
        for (initial in initials) {
            if (initial.matches("[A-Z]".toRegex())) {
                sidebar.add(initial)
            } else {
                sidebar.add("#")
            }
        }

        sidebar.invalidate()
        sidebar.setTextView(tv_dialog)
        sidebar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // 滚动到首字母匹配的第一项
                val position = items.indexOfFirst {
                    val initial = getInitial(it)
                    if (s == "#") it.isNotEmpty() && !initial.matches("[A-Z]".toRegex()) else initial == s
                }
                val rv = rv_company
                val layoutManager = rv.layoutManager!!
                layoutManager.scrollToPosition(position)
            }
        })
    }

    /**
     * Takes the first character of the spelling from CharacterParser and uppercases it. An empty
     * spelling yields an empty string.
     */
    private fun getInitial(name: String): String {
        val spelling = CharacterParser.getInstance().getSpelling(name)
        val initial = spelling.take(1).toUpperCase()
        return initial
    }

    inner class StickyHeaderAdapter : ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<BaseAdapter.ViewHolder> {
        override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseAdapter.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_company_header, parent, false)
            return BaseAdapter.ViewHolder(view)
        }

        override fun onBindHeaderViewHolder(viewHolder: BaseAdapter.ViewHolder, position: Int) {
            // The position is an adapter position into companyAdapter's current data, which is the
            // last list passed to setData.
            val item = companyAdapter.getItem(position)
            (viewHolder.itemView as TextView).text = getInitial(item)
        }

        override fun getHeaderId(position: Int): Long {
            val item = companyAdapter.getItem(position)
            // The id is the hash of the initial, so neighbouring rows with the same initial share
            // one header. For example, "apple" and "Avocado" both give "A", which yields the same
            // id.
            return getInitial(item).hashCode().toLong()
        }

    }
}

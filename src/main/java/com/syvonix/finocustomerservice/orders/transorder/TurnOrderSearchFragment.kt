/*
 * Filters the online staff or group lists by a typed keyword and lets the user toggle selections
 * through a view model shared with the host activity. Both lists come from the view model's
 * subjects; staff are sorted by name and the current user is removed. Typing in the search box is
 * debounced and passed to filterResults. That method fills the adapter chosen by the search type
 * the host set, and shows or hides an empty-result hint. Row binders and the hint colour the last
 * keyword, and setSearchType must be called before any list is filtered.
 */
package com.syvonix.finocustomerservice.orders.transorder

import com.syvonix.finochat.components.recyclerview.item
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.utils.HanZiComparator
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.GroupOnline
import com.syvonix.finocustomerservice.model.StaffOnline
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.showSoftInput
import com.syvonix.utility.views.ClearableEditText
import com.jakewharton.rxbinding3.widget.textChanges
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class TurnOrderSearchFragment: BaseFragment() {
    /**
     * Scoped to the activity, so selections toggled here change the same view model instance the
     * host uses; the fragment must be attached when this is first read.
     */
    private val viewModel: TurnOrderViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TurnOrderViewModel::class.java)
    }

    /**
     * -1 matches neither TYPE_PERSON nor TYPE_GROUP, so filterResults changes no list until
     * setSearchType is called.
     */
    private var searchType = -1

    /**
     * Null means that kind of list has not been searched yet, which the empty-hint check in
     * filterResults treats as not empty.
     */
    private var filteredPersons: List<StaffOnline>? = null
    private var filteredGroups: List<GroupOnline>? = null
    private var searchDisposable: Disposable? = null
    /**
     * Set on each search and read by the row binders; adapters receive data only from
     * filterResults, so a binder never runs before this is assigned.
     */
    private lateinit var keyword: String
    /**
     * Assigned by the staffsSubject subscription, which must have emitted before a person search
     * runs.
     */
    private lateinit var person: List<StaffOnline>
    private lateinit var group: List<GroupOnline>
    private lateinit var personAdapter: BaseAdapter<StaffOnline>
    private lateinit var groupAdapter: BaseAdapter<GroupOnline>

    companion object {
        const val TYPE_PERSON = 100
        const val TYPE_GROUP = 200
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_swan_search, container, false)

    /**
     * Lists are set up before the search subscription because filterResults and the binders use
     * both adapters.
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPersonList()
        setupGroupList()

        view.findViewById<ClearableEditText>(R.id.et_search).requestFocus()
        activity?.let { activity ->
            activity.showSoftInput(view.findViewById<ClearableEditText>(R.id.et_search))
        }
        // Drops any earlier subscription so a recreated view never has two streams feeding
        // filterResults.
        searchDisposable?.dispose()
        // skip(1) drops the current text emitted on subscribe, and debounce waits 400 ms after the
        // last keystroke on the main thread, so filterResults may touch views. Empty text is
        // filtered out, so clearing the box keeps the last results.
        searchDisposable = view.findViewById<ClearableEditText>(R.id.et_search)
                .textChanges()
                .skip(1)
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map { it.toString() }
                .filter { it.isNotEmpty() }
                .subscribe {
                    filterResults(it)
                }

        // The done button only forwards a back press to the activity.
        view.findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Matching is a case-sensitive substring test on the name.
     */
    private fun filterResults(keyword: String) {
        this.keyword = keyword
        if (searchType == TYPE_PERSON) {
            val matchedPersons = person.filter {
                keyword.isNotEmpty() && it.name.contains(keyword)
            }
            filteredPersons = matchedPersons
            filteredPersons?.let {
                personAdapter.setData(it)
            }
        }

        if (searchType == TYPE_GROUP) {
            val matchedGroups = group.filter {
                keyword.isNotEmpty() && it.name.contains(keyword)
            }
            filteredGroups = matchedGroups
            filteredGroups?.let {
                groupAdapter.setData(it)
            }
        }

        // The empty hint only shows once a search produced an empty list
        if (filteredPersons?.isEmpty() != true && filteredGroups?.isEmpty() != true) {
            // Reached only when neither filtered list is an empty list; a type that was never
            // searched has a null list and does not trigger the hint.
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            return
        }

        // Example: a person search for "ab" where no name contains "ab" gives filteredPersons =
        // [], so the hint shows, with "ab" formatted into no_match and then coloured.
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_no_match).text = getString(R.string.no_match, keyword)

        highlightKeyword(requireView().findViewById(R.id.tv_no_match), keyword)
    }

    @SuppressLint("CheckResult")
    private fun setupPersonList() {
        requireView().findViewById<RecyclerView>(R.id.rv_search_person).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.addItemDecoration(recyclerView.context.dividerItemDecoration())
            val adapter = BaseAdapter<StaffOnline>()
            // The binder runs with StaffViewHolder as receiver, binds the row and colours the
            // keyword in the name; a click toggles the staff member's selection in the view model.
            adapter.item(R.layout.item_person, ::StaffViewHolder, { data: StaffOnline, _: Int ->
                bind(data, viewModel)
                highlightKeyword(itemView.findViewById<TextView>(R.id.tv_person_name), keyword)
            }, { data: StaffOnline, _: Int ->
                toggleSelection(data, viewModel)
            })
            recyclerView.adapter = adapter
            personAdapter = adapter

            // bindToLifecycle ties the subscription to this fragment's lifecycle. Each emission
            // replaces person with the list sorted by HanZiComparator on name, minus the current
            // session's user, so a session must exist.
            viewModel.staffsSubject.bindToLifecycle(this)
                    .subscribe {
                        person = it
                                .sortedWith(
                                        compareBy(
                                                HanZiComparator()
                                        ) { staff ->
                                            staff.name
                                        }
                                )
                                .filter { staff ->
                                    staff.userId != ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                                }
                    }
        }
    }

    @SuppressLint("CheckResult")
    private fun setupGroupList() {
        requireView().findViewById<RecyclerView>(R.id.rv_search_group).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.addItemDecoration(recyclerView.context.dividerItemDecoration())
            val adapter = BaseAdapter<GroupOnline>()
            adapter.item(R.layout.item_group, ::GroupViewHolder, { data: GroupOnline, _: Int ->
                bind(this@TurnOrderSearchFragment, data, viewModel)

                highlightKeyword(itemView.findViewById<TextView>(R.id.tv_group), keyword)
            }, { data: GroupOnline, _: Int ->
                toggleSelection(data, viewModel)
            })
            recyclerView.adapter = adapter
            groupAdapter = adapter

            // Groups are stored as emitted, with no sorting or exclusion.
            viewModel.groupsSubject.bindToLifecycle(this)
                    .subscribe {
                        group = it
                    }
        }
    }

    /**
     * Called by the host with TYPE_PERSON or TYPE_GROUP to pick which list searches update.
     */
    fun setSearchType(type: Int) {
        searchType = type
    }

    /**
     * Rebuilds the text from its plain string, dropping any earlier spans, and colours only the
     * first occurrence of the keyword with the theme's TP_color_normal.
     */
    private fun highlightKeyword(textView: TextView, keyword: String) {
        val highlightText = textView.text
        val textColor = ForegroundColorSpan(context!!.attrColor(R.attr.TP_color_normal))
        val spannableText = SpannableStringBuilder(highlightText.toString())
        val indexOfKeyword = highlightText.indexOf(keyword)
        spannableText.setSpan(
            textColor, indexOfKeyword,
            indexOfKeyword + keyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannableText
    }

    /**
     * Disposes the search stream before the view goes away, because its callback reads views of
     * this layout.
     */
    override fun onDestroyView() {
        searchDisposable?.dispose()
        searchDisposable = null
        super.onDestroyView()
    }
}

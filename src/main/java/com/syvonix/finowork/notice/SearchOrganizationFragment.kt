/*
 * Searches the organization list held in an activity-scoped view model and filters it by name as
 * the user types. The fragment loads the groups for the parent id from its arguments and keeps the
 * latest observed list. Text changes are debounced, and each settled query either replaces the
 * adapter's data with the matching entries or shows an empty state with the query highlighted.
 * Each row's checkbox adds or removes its organization in the view model's selected set, and
 * tapping a non-leaf row goes back and posts that row as the selected group. The text subscription
 * is disposed in onDestroyView, so filtering stops once the views are gone.
 */
package com.syvonix.finowork.notice

import com.syvonix.finochat.components.recyclerview.item
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeOrganization
import com.syvonix.finowork.notice.viewmodel.OrganizationViewModel as NoticeGroupViewModel
import com.syvonix.finowork.notice.viewmodel.addItem
import com.syvonix.finowork.notice.viewmodel.removeItem
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.showSoftInput
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_serach.*
import kotlinx.android.synthetic.main.item_notice_organization.view.*
import java.util.concurrent.TimeUnit

class SearchOrganizationFragment : BaseFragment() {

    /**
     * The argument must be present and must be a String, or the cast throws on first access.
     */
    private val parentId: String by lazy { arguments?.get("EXTRA_PARENT_ID") as String }
    private val viewModel: NoticeGroupViewModel by lazy {
        // The view model is scoped to the host activity, so the selection and groups outlive this
        // fragment and are the same instance any other fragment of that activity gets.
        ViewModelProviders.of(activity!!)[NoticeGroupViewModel::class.java]
    }

    private lateinit var organizationAdapter: BaseAdapter<NoticeOrganization>
    /**
     * Filtering reads only this snapshot, so a query settled before the groups arrive matches
     * nothing.
     */
    private var organizations: List<NoticeOrganization> = emptyList()
    private var searchDisposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_serach, container, false)
    }

    override fun onDestroyView() {
        searchDisposable?.dispose()
        searchDisposable = null
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(tb_search)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        et_search.requestFocus()
        activity?.let {
            it.showSoftInput(et_search)
        }
        tv_cancel
                .setOnClickListener {
                    activity?.onBackPressed()
                }
        // skip(1) drops the emission of the current text made on subscribe, so the list stays
        // empty until the user types. With debounce, quickly typing "ab" runs a single filter for
        // "ab", 400 ms after the last key.
        searchDisposable = RxTextView.textChanges(et_search)
                .skip(1)
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map { it.toString() }
                .subscribe {
                    filterOrganizations(it)
                }
        rv_search
                .run {
                    layoutManager = LinearLayoutManager(context)
                    val searchAdapter = BaseAdapter<NoticeOrganization>().apply {
                        item(R.layout.item_notice_organization, ViewHolderFactory, { data, position ->

                            itemView.let { v ->
                                v.tv_name.text = data.name
                                // The listener is replaced before the check state is restored.
                                // Restoring the state on a recycled row can then only affect this
                                // row's item, not the item the view was last bound to.
                                v.cb_organization
                                        .setOnCheckedChangeListener { _, isChecked ->
                                            val r = viewModel.selectedGroups
                                            if (isChecked) {
                                                r.addItem(data)
                                            } else {
                                                r.removeItem(data)
                                            }
                                        }
                                v.cb_organization
                                        .isChecked = (viewModel.selectedGroups.value ?: emptySet())
                                        .contains(data)
                                // The arrow marks non-leaf rows, which are the only rows that
                                // react to a click.
                                v.iv_organization
                                        .visibility = if (!data.leaf) View.VISIBLE else View.GONE
                                // Runs after the name is set, because highlightKeyword rebuilds
                                // the text from what the view currently shows.
                                v.tv_name.highlightKeyword(et_search.text.toString())
                            }


                        }, onItemClick = { data, position ->
                            if (!data.leaf) {
                                activity?.onBackPressed()
                                viewModel.selectedGroup.postValue(data)
                            }

                        })
                    }
                    adapter = searchAdapter
                    organizationAdapter = searchAdapter
                }
        viewModel.loadGroups(parentId)
        observe(viewModel.groups) {
            organizations = it
        }


    }

    /**
     * A stateless factory shared by all rows that wraps each inflated view in a plain holder.
     */
    private object ViewHolderFactory : (View) -> BaseAdapter.ViewHolder {
        override fun invoke(p1: View): BaseAdapter.ViewHolder {
            return BaseAdapter.ViewHolder(p1)
        }

    }

    /**
     * Only the first occurrence is colored. For "Sales East Sales" with keyword "Sales", only
     * indices 0 to 5 are styled. The empty-keyword check is needed because indexOf("") returns 0.
     */
    private fun TextView.highlightKeyword(highlight: String) {
        val full = text
        val c = ForegroundColorSpan(this@SearchOrganizationFragment.context!!.attrColor(R.attr.TP_color_normal))
        val s = SpannableStringBuilder(full.toString())
        val i = full.indexOf(highlight)
        if (i >= 0 && highlight.isNotEmpty()) {
            s.setSpan(c, i, i + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        setText(s)
    }

    /**
     * Matching is case-sensitive substring containment. An empty query clears the results and
     * hides the empty state instead of listing everything.
     */
    private fun filterOrganizations(text: String) {
        if (text.isNotEmpty()) {
            val filter = organizations.filter { it.name.contains(text) }
            if (filter.isNotEmpty()) {
                ll_empty
                        .visibility = View.GONE
                organizationAdapter.setData(filter)
            } else {
                ll_empty
                        .visibility = View.VISIBLE
                // The message embeds the query, and the next call colors the first place that
                // query appears in the message.
                tv_no_match
                        .text = getString(R.string.no_match, text)
                tv_no_match
                        .highlightKeyword(text)
                organizationAdapter.setData(emptyList())
            }
        } else {
            ll_empty
                    .visibility = View.GONE
            rv_search
                    .visibility = View.VISIBLE
            organizationAdapter.setData(emptyList())
        }
    }
}

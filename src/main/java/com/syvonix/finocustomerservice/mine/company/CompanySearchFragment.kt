/*
 * Lets the user search for companies by typing and pick one from the results, working through an
 * `IndustryViewModel` shared at activity scope. Debounced text changes are sent to `search`, and
 * the `searchResults` observer fills the list. When the results are empty and the keyword is not
 * blank, it shows an empty-state message. Tapping a row calls `saveCompany`, cancel goes back, and
 * `tv_lost` calls `emitDismiss`.
 */
package com.syvonix.finocustomerservice.mine.company

import com.syvonix.finochat.components.recyclerview.item
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.mine.company.industry.IndustryViewModel
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseAdapter.ViewHolder
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.view.color
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.utility.utils.attrColor
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_company_search.*
import kotlinx.android.synthetic.main.item_company_searched.view.*
import java.util.concurrent.TimeUnit

class CompanySearchFragment : BaseFragment() {
    /**
     * Scoped to the activity so it shares one instance with the other fragments of the activity;
     * `activity!!` throws if this is first read while detached.
     */
    private val industryViewModel: IndustryViewModel by lazy {
        ViewModelProviders.of(activity!!).get(IndustryViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_company_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Declared outside `apply` so the results observer below can reach the adapter; it is
        // assigned before `observe` is registered.
        lateinit var searchAdapter: BaseAdapter<Pair<String, String>>
        rv_company_searched.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(dividerItemDecoration(context))
            val companyAdapter = BaseAdapter<Pair<String, String>>().apply {
                // Each item is an (industry, companyName) pair; a tap saves that pair with `null`
                // as the third argument.
                item(R.layout.item_company_searched, ::ViewHolder, { (industry, companyName): Pair<String, String>, _: Int ->
                    itemView.tv_industry.text = industry
                    itemView.tv_name.text = companyName
                    // Highlight the current search keyword in the company name
                    itemView.tv_name.color(et_search.text.toString().trim(), context.attrColor(R.attr.TP_color_normal))
                }, { (industry, companyName): Pair<String, String>, _: Int ->
                    industryViewModel.saveCompany(industry, companyName, null)
                })
            }
            adapter = companyAdapter
            searchAdapter = companyAdapter
        }

        tv_cancel.setOnClickListener {
            activity!!.onBackPressed()
        }
        tv_lost.setOnClickListener {
            industryViewModel.emitDismiss()
        }

        // `skip(1)` drops the current text that RxTextView emits on subscribe; the 400 ms debounce
        // means quickly typing "abc" yields one search for "abc". The subscription is disposed on
        // destroy.
        onDestroyDisposer += RxTextView.textChanges(et_search)
                .skip(1)
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map { it.toString() }
                .subscribe { industryViewModel.search(it) }
        // The empty-state message appears only for an empty list with a non-blank trimmed keyword;
        // in every other case the view is hidden.
        observe(industryViewModel.searchResults) { data ->
            searchAdapter.setData(data)
            if (data.isEmpty()) {
                val keyword = et_search.text.toString().trim()
                if (keyword.isNotEmpty()) {
                    ll_empty.visibility = View.VISIBLE
                    tv_no_match.apply {
                        text = "没有找到与${keyword}相关的内容"
                        color(keyword, this@CompanySearchFragment.context!!.attrColor(R.attr.TP_color_normal))
                    }
                    // Returning here skips the `GONE` line below.
                    return@observe
                }
            }
            ll_empty.visibility = View.GONE
        }
    }
}

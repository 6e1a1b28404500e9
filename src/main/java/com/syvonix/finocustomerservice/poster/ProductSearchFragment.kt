/*
 * Provides a live product search. Each text change after the first is debounced on the main
 * thread, turned into a String and passed to the view model's searchProducts. Results come back
 * through SearchResultsObserver, which fills the shared ProductAdapter and shows or hides the
 * empty view. The subscription is added to onDestroyDisposer so that it is disposed together with
 * the fragment.
 */
package com.syvonix.finocustomerservice.poster

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Product
import com.syvonix.finocustomerservice.poster.viewmodel.PosterViewModel
import com.jakewharton.rxbinding2.widget.RxTextView
import input.keyboard.util.setupAutoSoftInput
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.fragment_product_search.*
import java.util.concurrent.TimeUnit

class ProductSearchFragment : BaseFragment() {
    private val viewModel by lazy { ViewModelProviders.of(this)[PosterViewModel::class.java] }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        et_search.setupAutoSoftInput()

        val adapter = ProductAdapter(activity!!)
        rv_company_searched.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(dividerItemDecoration(context))
            setAdapter(adapter)
        }

        // RxTextView emits the current text as soon as it is subscribed, and skip(1) drops that
        // emission. With the debounce, typing "abc" quickly sends one search for "abc" a second
        // after the last keystroke.
        val disposable = RxTextView.textChanges(et_search)
                .skip(1)
                .debounce(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map(SearchTextMapper)
                .subscribe { viewModel.searchProducts(it) }
        onDestroyDisposer.add(disposable)

        observe(viewModel.searchResults, SearchResultsObserver(adapter))

        tv_cancel.setOnClickListener {
            activity!!.onBackPressed()
        }
    }

    private object SearchTextMapper : Function<CharSequence, String> {

        override fun apply(it: CharSequence) = it.toString()
    }

    private inner class SearchResultsObserver(
            private val adapter: ProductAdapter
    ) : (List<Product>?) -> Unit {
        override fun invoke(
                result: List<Product>?
        ) = handleSearchResults(result)

        private fun handleSearchResults(results: List<Product>?) {
            // The cast expects the view model to deliver an ArrayList, and a null list makes it
            // throw.
            val products = results as ArrayList<Product>
            // The keyword is read from the field when results arrive, not taken from the query
            // that produced them.
            val keyword = et_search.text.toString().trim()

            if (results.isNotEmpty()) {
                // If the field was cleared after a search, results that arrive afterward are
                // dropped and the list is emptied.
                if (keyword.isEmpty())
                    adapter.setProducts(ArrayList())
                else
                    adapter.setProducts(ArrayList(products.filter { it.name.isNotEmpty() }))
                ll_empty.visibility = View.GONE
            } else {
                // The empty view appears only when there is a keyword and nothing matched it.
                ll_empty.visibility = if (keyword.isNotEmpty()) View.VISIBLE else View.GONE
                adapter.setProducts(ArrayList(products.filter { it.name.isNotEmpty() }))
            }
        }
    }
}

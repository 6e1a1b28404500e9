/*
 * Shows a three-column grid of search filters plus an "all" entry, and reports a tap on "all" to
 * the hosting SearchListener. Every constructor calls initialize. That step binds views before
 * loading, so the adapter exists by the time filter data arrives from SearchRepository on the main
 * thread.
 */
package com.syvonix.finochat.finosearch.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.adapter.FilterAdapter
import com.syvonix.finochat.finosearch.listener.SearchListener
import com.syvonix.finochat.finosearch.pipeline.SearchRepository
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.finosearch_view_search_filters.view.*
import org.gallarel.androidsdk.util.Log
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class SearchFiltersView : RelativeLayout {

    /**
     * Taken from the inflating context. A host that does not implement SearchListener throws
     * ClassCastException when the view is built.
     */
    private lateinit var listener: SearchListener

    /**
     * Property initializers run before the secondary constructor bodies, so this is ready when
     * initialize calls loadFilters.
     */
    private val filterRepository = SearchRepository(context)
    private lateinit var adapter: FilterAdapter

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize()
    }

    private fun initialize() {
        bindViews()
        loadFilters()
    }

    private fun loadFilters() {
        // Reads filters on the io scheduler and hands them to the adapter on the main thread.
        // Failures go to ErrorLogger, and the subscription is not kept.
        Observable.fromCallable { filterRepository.getSearchFilters() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter.setFilters(it) }, ErrorLogger)
    }

    private fun bindViews() {
        val view = View.inflate(context, R.layout.finosearch_view_search_filters, this)

        listener = context as SearchListener
        adapter = FilterAdapter(context)

        val rvFilters = view.rv_filters
        rvFilters.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        rvFilters.adapter = adapter

        // After an accepted tap, further taps within one second are dropped. The tap sends scope
        // "none", which SearchActivity treats as searching everything.
        RxView.clicks(view.tv_all)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { listener.onSearchSpecific("none") }
    }

    /**
     * Logs the failure message under the view's tag and otherwise ignores it, so the grid just
     * stays unfilled.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Log.e("SearchFiltersView", error.localizedMessage)
        }
    }
}

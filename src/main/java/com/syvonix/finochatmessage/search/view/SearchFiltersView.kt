/*
 * Shows a grid of search filter choices that can slide open and closed, and reports the chosen
 * filter type to a listener. Filter types from adapter taps and from the "all" button both go to
 * the listener's onFilterChanged. updateFilters rebuilds the list from the provider using the
 * stored grouping flag. show and hide change the view's layout height frame by frame with one
 * shared animator helper. setFilterListener replaces the adapter, so filters loaded earlier stay
 * on the old one.
 */
package com.syvonix.finochatmessage.search.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.search.adapter.SearchFilterAdapter
import com.syvonix.finochatmessage.search.filter.SearchFilterProvider
import com.syvonix.finochatmessage.search.model.SearchFilter
import com.jakewharton.rxbinding2.view.RxView
import org.gallarel.androidsdk.data.RoomState
import java.util.concurrent.TimeUnit

/**
 * The Disposable returned by the click subscription in setupViews is not kept, which is the result
 * this lint check would otherwise flag.
 */
@SuppressLint("CheckResult")
class SearchFiltersView: RelativeLayout, SearchFilterAdapter.FilterTypeListener {
    private var filterListener: FilterListener? = null
    private lateinit var adapter: SearchFilterAdapter
    private val filterSource: SearchFilterProvider
    /**
     * Holds the roomGrouped value last passed to updateFilters; it stays false until then.
     */
    private var filterFlag = false

    constructor(context: Context): super(context) {
        filterSource = SearchFilterProvider(this.context)
        init()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        filterSource = SearchFilterProvider(this.context)
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        filterSource = SearchFilterProvider(this.context)
        init()
    }

    private fun init() {
        setupViews()
    }

    private fun setupViews() {
        val rootView = View.inflate(context, R.layout.finochatmessage_view_search_filters, this)
        // This runs from the constructors, before setFilterListener can be called, so the adapter
        // starts without the room id; setFilterListener builds it again with the listener's.
        adapter = SearchFilterAdapter(context, filterListener?.getSelectedFilter())
        adapter.setListener(this)

        rootView.findViewById<RecyclerView>(R.id.rv_filters).apply {
            // Three columns, so filters fill in rows of three.
            layoutManager = GridLayoutManager(this@SearchFiltersView.context, 3, GridLayoutManager.VERTICAL, false)
            adapter = this@SearchFiltersView.adapter
        }

        // Click stream of the "all" button
        RxView.clicks(rootView.findViewById<TextView>(R.id.tv_all))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { filterListener?.onFilterChanged("none") }
    }

    /**
     * Each call builds a new list from the provider using the current filterFlag.
     */
    private fun getFilters(): List<SearchFilter> {
        return filterSource.buildSearchFilters(filterFlag)
    }

    fun hide() {
        // Starts from the current laid-out height, so a hide during a running show shrinks from
        // wherever it has reached.
        val animator = animateHeight(this, height, 0)
        animator.duration = 150
        animator.interpolator = LinearInterpolator()
        animator.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The layout height is left at 0 after this, and show measures again instead of
                // reusing it.
                visibility = View.GONE
            }
        })
        animator.start()
    }

    override fun onFilterTypeSelected(filterType: String) {
        filterListener?.onFilterChanged(filterType)
    }

    fun updateFilters(roomGrouped: Boolean, roomState: RoomState) {
        // This must be stored before getFilters runs, because that call reads it.
        this.filterFlag = roomGrouped
        adapter.setFilters(getFilters())
    }

    fun show() {
        // Only VISIBLE returns early; a view that is hidden or still shrinking runs the rest.
        if (visibility == View.VISIBLE) {
            return
        }
        // Posting delays the work until the view has been attached and laid out.
        post {
            visibility = View.VISIBLE
            // A spec of 0 means UNSPECIFIED, so measuredHeight becomes the content's natural
            // height, for example a full grid of filters instead of the current 0.
            measure(0, 0)

            animateHeight(this, 0, measuredHeight).apply {
                duration = 150
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    fun setFilterListener(l: FilterListener) {
        this.filterListener = l
        // The new adapter gets no filter list here, so updateFilters must be called after this for
        // filters to appear.
        adapter = SearchFilterAdapter(context, l.getSelectedFilter()).also { it.setListener(this) }
        findViewById<RecyclerView>(R.id.rv_filters).adapter = adapter
    }

    interface FilterListener {
        fun onFilterChanged(filterType: String)
        fun getSelectedFilter(): String?
    }

    companion object {
        // Animates the view's layout height from fromValue to toValue
        private fun animateHeight(searchFilterView: SearchFiltersView, fromValue: Int, toValue: Int): ValueAnimator {
            val animator = ValueAnimator.ofInt(fromValue, toValue)
            animator.addUpdateListener(object: ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {
                    // The cast assumes the view sits in a RelativeLayout; any other parent throws
                    // ClassCastException on the first frame.
                    val height = valueAnimator?.animatedValue as Int
                    val layoutParams = searchFilterView.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.height = height
                    // Setting layoutParams again triggers a new layout, so each frame is drawn at
                    // the new height.
                    searchFilterView.layoutParams = layoutParams
                }
            })
            return animator
        }
    }
}

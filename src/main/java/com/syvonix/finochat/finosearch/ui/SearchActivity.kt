/*
 * Runs a search screen that hosts SearchFragment and sends typed text to a shared SearchViewModel
 * as searches. onCreate loads the view model from the intent and finishes at once if that fails.
 * Only after that does setupViews wire two search paths: a debounced text stream and an Enter-key
 * handler. Filter picks arrive through the SearchListener callbacks, which set the scope,
 * pageState and hint. onBackPressed reads pageState to step back out of a scope before it closes
 * the screen.
 */
package com.syvonix.finochat.finosearch.ui

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.category.CategoryMaps
import com.syvonix.finochat.finosearch.category.SearchViewModel
import com.syvonix.finochat.finosearch.listener.SearchListener
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.utils.Utils
import com.syvonix.utility.utils.addFragment
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.utils.showSoftInput
import com.syvonix.utility.views.ClearableEditText
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import kotlinx.android.synthetic.main.finosearch_activity_search.*
import java.util.concurrent.TimeUnit

@Keep
@Route(path = "/finosearch/searchActivity")
class SearchActivity : BaseActivity(), SearchListener {

    private lateinit var viewModel: SearchViewModel
    /**
     * Created with the activity, so the instance added to R.id.container is the same one that
     * onMoreClicked later drives.
     */
    private val fragment = SearchFragment()

    /**
     * A false result makes onCreate finish before any views are wired. The span carries the
     * theme's TP_color_normal color into initSearch.
     */
    private fun initViewModel(): Boolean {
        viewModel = obtainViewModel()
        return viewModel.initSearch(
            intent,
            ForegroundColorSpan(attrColor(R.attr.TP_color_normal))
        )
    }

    /**
     * The hint goes through the controller's searchHint LiveData, which onCreate copies into
     * edt_search.hint. "none" hides backIcon and uses the plain search string. Any other key shows
     * backIcon and formats its CategoryMaps label. A key missing from keyToLabel passes null as
     * the format argument.
     */
    private fun setHintType(type: String) {
        val hintType = CategoryMaps.instance.keyToLabel[type];
        viewModel.controller.searchHint.value = if (type == "none") {
            findViewById<ImageView>(R.id.backIcon).visibility = View.GONE
            getString(R.string.search)
        } else {
            findViewById<ImageView>(R.id.backIcon).visibility = View.VISIBLE
            getString(R.string.search_with_filter, hintType)
        }
    }

    private fun setupViews() {
        setSupportActionBar(toolbar_search)

        btnCancel.setOnClickListener { finish() }

        addFragment(R.id.container, fragment)

        // Waits 600 ms after the last change, then trims, then drops empty text. So clearing the
        // box or typing only spaces never searches, and typing "ab " then pausing searches "ab".
        // The subscription ends with the lifecycle and is also held in onDestroyDisposer.
        RxTextView.textChanges(edt_search)
            .compose(bindToLifecycle())
            .debounce(600, TimeUnit.MILLISECONDS)
            .map(QueryTrimmer)
            .filter(NonEmptyFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                edt_search.postDelayed({ hideSoftInput() }, 100)
                viewModel.search(it.toString())
                StatisticsManager.onEvent("click", "msg_search", "content" to it.toString())
            }.also(onDestroyDisposer::add)

        // Acts only on ACTION_UP of Enter with non-blank text. Unlike the debounced path, it
        // searches the untrimmed text. It returns false, so the key event still reaches the view's
        // own handling.
        edt_search.setOnKeyListener { _, keyCode, event ->
            val content = edt_search.text.toString()
            if(content.trim().isNotBlank()) {
                if (event.action == KeyEvent.ACTION_UP &&
                    keyCode == KeyEvent.KEYCODE_ENTER
                ) {
                    edt_search.postDelayed({ hideSoftInput() }, 100)
                    viewModel.search(edt_search.text.toString())
                    StatisticsManager.onEvent(
                        "click",
                        "msg_search",
                        "content" to edt_search.text.toString()
                    )
                }
            }
            false
        }
    }

    /**
     * On a touch down outside edt_search, the keyboard is hidden first. Down events then take the
     * normal Activity dispatch. Other events go to the window and then to onTouchEvent directly.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = edt_search as View
            if (Utils.isEventOutSideView(view, event)) {
                this.hideSoftInput()
            }

            return super.dispatchTouchEvent(event)
        }
        return window.superDispatchTouchEvent(event) || onTouchEvent(event)
    }

    /**
     * Trimming runs before NonEmptyFilter, which is why whitespace-only input counts as empty.
     */
    private object QueryTrimmer : Function<CharSequence, CharSequence> {
        override fun apply(t: CharSequence): CharSequence {
            return t.trim()
        }
    }

    private object NonEmptyFilter : Predicate<CharSequence> {
        override fun test(t: CharSequence): Boolean {
            return t.isNotEmpty()
        }
    }


    /**
     * The view model is scoped to this activity, so every caller using this activity as owner
     * shares one instance.
     */
    fun obtainViewModel(): SearchViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)

    /**
     * Closes the screen when it was launched for a specific type or when the view model reports it
     * is initialized. From "onSearchSpecific", back clears the results and returns to "onEnter".
     * From "onSearchUnSpecific", it returns to "onSearchAll" and refreshes. Any other state closes
     * the screen.
     */
    override fun onBackPressed() = if (mSpecificType || viewModel.getIsInitialized()) {
        finish()
    } else {
        when (viewModel.controller.pageState.value) {
            "onSearchSpecific" -> {
                viewModel.setScope("none")
                viewModel.controller.resultList.apply {
                    value?.clear()
                    // Clearing the list in place notifies no one. Assigning the same value back
                    // makes LiveData emit to its observers.
                    value = value
                }
                viewModel.controller.pageState.value = "onEnter"
                setHintType("none")
                viewModel.controller.isEmpty.value = false
            }
            "onSearchUnSpecific" -> {
                viewModel.setScope("none")
                viewModel.controller.pageState.value = "onSearchAll"
                setHintType("none")
                viewModel.refreshResults()
            }
            else -> finish()
        }
    }

    /**
     * Set in onCreate when EXTRA_SPECIFIC_TYPE is non-blank. After that, back always finishes
     * instead of stepping through states.
     */
    private var mSpecificType = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finosearch_activity_search)

        if (!initViewModel()) {
            finish()
            return
        }
        setupViews()
        // Observed only after initViewModel succeeded, since this reads the view model.
        viewModel.controller.searchHint.observe {
            edt_search.hint = it
        }

        intent.getStringExtra("EXTRA_SPECIFIC_TYPE")?.apply {
            if (isNotBlank()) {
                mSpecificType = true
            }
        }

        // Focus and the keyboard are requested 300 ms after creation rather than at once.
        edt_search.postDelayed({
            edt_search.requestFocus()
            showSoftInput(edt_search)
        }, 300)

        backIcon.setOnClickListener {
            onBackPressed()
        }
        startTime = System.currentTimeMillis()
    }

    private var startTime: Long = 0L
    private var endTime: Long = 0L

    override fun onDestroy() {
        super.onDestroy()
        endTime = System.currentTimeMillis()

        // Reports the stay in milliseconds. For example, startTime 1000 and endTime 6000 give a
        // duration of 5000.
        StatisticsManager.onEvent(
            "stay",
            "msg_search_page",
            "startTime" to startTime,
            "endTime" to endTime,
            "duration" to endTime.minus(startTime)
        )
    }

    override fun onMoreClicked(filterType: String) {
        fragment.selectTab(filterType)
    }

    /**
     * Runs the scoped search, reopens the keyboard and logs a category-specific click. A type not
     * listed here, such as "none" from SearchFiltersView, logs nothing extra.
     */
    override fun onSearchSpecific(filterType: String) {
        onSearchSpecificMultiTypes(filterType)
        showSoftInput(edt_search)
        when (filterType) {
            "knowledge_base" -> {
                StatisticsManager.onEvent("click", "msg_search_knowledge")
            }
            "applet" -> {
                StatisticsManager.onEvent("click", "msg_search_miniprogram")
            }
            "channel" -> {
                StatisticsManager.onEvent("click", "msg_search_channel")
            }
            "contact" -> {
                StatisticsManager.onEvent("click", "msg_search_contacts")
            }
            "message" -> {
                StatisticsManager.onEvent("click", "msg_search_message")
            }
            "netdisk" -> {
                StatisticsManager.onEvent("click", "msg_search_netdisk")
            }
        }
    }

    /**
     * Sets the scope and pageState before searching the current box text, then updates the hint to
     * match.
     */
    override fun onSearchSpecificMultiTypes(filterType: String) {
        viewModel.setScope(filterType)
        viewModel.controller.pageState.value = "onSearchSpecific"
        viewModel.search(edt_search.text.toString())
        setHintType(filterType)
    }

}

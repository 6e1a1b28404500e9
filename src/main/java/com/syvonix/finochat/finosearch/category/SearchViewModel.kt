/*
 * Drives a search page. initSearch builds a SearchPageUIController and loads its filters. Then
 * search(keyword) records the keyword, marks the page as loading and sends one repository query,
 * chosen by the current scope. Each query runs through asyncIO and reports back through
 * applyResults. That method drops any result whose scope or keyword no longer matches the view
 * model's fields. Otherwise it publishes the list, the empty state with a highlighted hint, and
 * the page state. Only one query subscription is kept, which a new search or onCleared disposes.
 * initSearch must succeed before search or refreshResults, because both use the lateinit
 * controller.
 */
package com.syvonix.finochat.finosearch.category

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.AndroidViewModel
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.model.SearchPageUIController
import com.syvonix.finochat.finosearch.pipeline.SearchRepository
import io.reactivex.disposables.Disposable
import java.util.ArrayList

@SuppressLint("CheckResult")
class SearchViewModel(private val appContext: Application) : AndroidViewModel(appContext) {

    private val repository: SearchRepository = SearchRepository(appContext)

    /**
     * Current category. "none" and any value not matched in search fall through to searchAll, and
     * applyResults compares against this value to detect stale results.
     */
    private var scope: String = "none"
    private var keyword: String = ""
    /**
     * Holds only the latest query subscription, so search can cancel it and onCleared can release
     * it.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Caches only the last searchAll result, which refreshResults replays; category queries never
     * write to it.
     */
    private val results = arrayListOf<BaseSearchResult>()
    /**
     * Assigned in initSearch and read only when a non-blank search finds nothing.
     */
    private lateinit var colorSpan: ForegroundColorSpan
    /**
     * Only read and written through getIsInitialized and setIsInitialized; nothing inside this
     * class changes it.
     */
    private var initialized = false
    lateinit var controller: SearchPageUIController

    fun initSearch(intent: Intent?, colorSpan: ForegroundColorSpan): Boolean {
        // Returns before touching the controller, so after a false result the lateinit controller
        // is unset and any later search call would throw UninitializedPropertyAccessException.
        if (intent?.extras == null) {
            return false
        }

        this.colorSpan = colorSpan

        // The controller must exist before setupFilters writes to it.
        initController()
        setupFilters()

        return true
    }

    private fun searchApplet(keyword: String): Disposable {
        return repository.searchApplets(scope, keyword)
            .asyncIO()
            .subscribe(
                {
                    // The tag must equal the scope that started the query, so that results for
                    // both applet scopes pass the stale check in applyResults.
                    applyResults(if (scope == "applet_all") "applet_all" else "applet", keyword, it)
                },
                SearchAppletErrorHandler
            )
    }

    private fun searchShareDisk(keyword: String): Disposable {
        return repository.searchShareDisk(scope, keyword)
            .asyncIO()
            .subscribe(
                {
                    applyResults("shareDisk", keyword, it)
                },
                SearchShareDiskErrorHandler
            )
    }

    private fun searchKnowledgeBase(keyword: String): Disposable {
        return repository.searchKnowledge(scope, keyword)
            .asyncIO()
            .subscribe(
                {
                    applyResults("knowledge_base", keyword, it)
                },
                SearchKnowledgeBaseErrorHandler
            )
    }

    private fun searchNetdisk(keyword: String): Disposable {
        return repository.searchNetdisk(scope, keyword)
            .asyncIO()
            .subscribe(
                {
                    applyResults("netdisk", keyword, it)
                },
                SearchNetdiskErrorHandler
            )
    }

    private fun searchMessage(keyword: String): Disposable {
        return repository.searchMessages(scope, keyword)
            .asyncIO()
            .subscribe(
                {
                    applyResults("message", keyword, it)
                },
                SearchMessageErrorHandler
            )
    }

    private fun searchContact(keyword: String): Disposable {
        return repository.searchContacts(scope, keyword)
            .asyncIO()
            .subscribe(
                {
                    applyResults("contact", keyword, it)
                },
                SearchContactErrorHandler
            )
    }

    private fun searchChannel(keyword: String): Disposable {
        return repository.searchChannels(scope, keyword)
            .asyncIO()
            .subscribe(
                {
                    applyResults("channel", keyword, it)
                },
                SearchChannelErrorHandler
            )
    }

    private fun searchChat(keyword: String): Disposable {
        return repository.searchChats(scope, keyword)
            .asyncIO()
            .subscribe(
                {
                    applyResults("chat", keyword, it)
                },
                SearchChatErrorHandler
            )
    }

    private fun searchAll(keyword: String): Disposable {
        return repository.search(scope, keyword)
            .asyncIO()
            .subscribe(
                {
                    // The result is copied into the field so that refreshResults can republish the
                    // same list later.
                    results.clear()
                    results.addAll(it)
                    applyResults("none", keyword, results)
                },
                SearchAllErrorHandler
            )
    }

    private fun applyResults(
        scope: String,
        keyword: String,
        it: ArrayList<BaseSearchResult>?
    ) {
        // 范围或关键字已变化时丢弃过期结果
        if (scope != this.scope || keyword != this.keyword) {
            // A stale response changes nothing except the loading flag.
            controller.isLoading.setValue(false)
            return
        }

        if (it.isNullOrEmpty()) {
            // A blank keyword means no real search was made, so the empty hint stays hidden.
            if (keyword.isBlank()) {
                controller.isEmpty.setValue(false)
            } else {
                // Keys longer than 10 characters are cut: "abcdefghijkl" is shown as "abcdefghij"
                // followed by the ellipses string, while "abc" is kept whole.
                val displayKey = if (keyword.length > 10) keyword.substring(0, 10) + appContext.getString(R.string.ellipses) else keyword
                val message = appContext.getString(R.string.find_no_relative_results_type, displayKey, CategoryMaps.instance.keyToLabel[scope])
                val spannable = SpannableStringBuilder(message).apply {
                    // Highlights from index 4 up to, but not including, displayKey.length + 4; for
                    // "abc" that is 4 to 7.
                    setSpan(
                        colorSpan,
                        4,
                        displayKey.length + 2 + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                controller.emptyHint.setValue(spannable)
                controller.isEmpty.setValue(true)
            }
            // The list is cleared on every empty outcome, so old rows do not stay visible.
            controller.resultList.setValue(arrayListOf())
        } else {
            // The list is posted as a new ArrayList, so later changes to the results cache do not
            // alter the list already published.
            controller.resultList.setValue(ArrayList(it))
            controller.isEmpty.setValue(false)
        }

        // The first applied result moves the page out of its entry state; later calls leave
        // pageState unchanged.
        if (controller.pageState.value == "onEnter") {
            controller.pageState.setValue("onSearchAll")
        }

        controller.isLoading.setValue(false)
    }

    fun search(keyword: String) {
        this.keyword = keyword
        controller.isLoading.setValue(true)

        // An empty keyword skips the repository. Passing the current scope and keyword lets the
        // stale check pass, and the null list leads into the blank-keyword branch.
        if (keyword.isEmpty()) {
            applyResults(scope, keyword, null)
            controller.isLoading.setValue(false)
        } else {
            // Disposing the old subscription stops its result from reaching applyResults after the
            // keyword changes.
            searchDisposable?.dispose()
            // Both applet scopes share searchApplet; "none" and any unknown scope use searchAll.
            searchDisposable = when (scope) {
                "netdisk" -> searchNetdisk(keyword)
                "knowledge_base" -> searchKnowledgeBase(keyword)
                "shareDisk" -> searchShareDisk(keyword)
                "applet_all" -> searchApplet(keyword)
                "applet" -> searchApplet(keyword)
                "message" -> searchMessage(keyword)
                "contact" -> searchContact(keyword)
                "channel" -> searchChannel(keyword)
                "chat" -> searchChat(keyword)
                else -> searchAll(keyword)
            }
        }
    }

    private fun initController() {
        controller = SearchPageUIController().apply {
            searchHint.setValue(appContext.getString(R.string.search))
        }
    }

    fun getScope(): String {
        return scope
    }

    /**
     * Changing the scope does not rerun the search. Callers must call search again, and
     * applyResults will discard any query still running for the old scope.
     */
    fun setScope(value: String) {
        scope = value
    }

    fun getIsInitialized(): Boolean {
        return initialized
    }

    fun setIsInitialized(value: Boolean) {
        initialized = value
    }

    fun refreshResults() {
        // Always republishes under "none", so this shows results only while the scope is "none";
        // under any other scope, applyResults treats them as stale.
        applyResults("none", keyword, results)
    }

    private fun setupFilters() {
        controller.searchFilters.setValue(repository.getSearchFilters())
    }

    override fun onCleared() {
        // Disposing here stops queued callbacks from writing to the controller after the view
        // model is cleared.
        searchDisposable?.dispose()
        super.onCleared()
    }

    companion object {

    }
}

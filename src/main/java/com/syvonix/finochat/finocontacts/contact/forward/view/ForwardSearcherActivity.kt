/*
 * Lets the user search contacts and conversations and pick where to forward the BaseForwardModel
 * carried in the launching intent. Text typed into et_search is debounced, trimmed and passed to
 * search, which concatenates two ContactSearch queries on an IO thread. The merged results fill
 * SearchResultAdapter, or an empty-state message is shown through StatusLayoutManager. Adapter
 * callbacks either rerun the search exactly under a new filter, or copy the intent's model, set
 * its contact or room, and open ForwardConfirmFragment. Launch through start so the model extra
 * exists before any item callback reads it.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.forward.model.BaseSearchResult
import com.syvonix.finochat.finocontacts.contact.forward.model.FilterType
import com.syvonix.finochat.finocontacts.adapter.SearchResultAdapter
import com.syvonix.finochat.finocontacts.forward.ContactSearch
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.utils.showSoftInput

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.finocontacts_activity_forward_searcher.*

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.gallarel.androidsdk.util.Log

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

class ForwardSearcherActivity : BaseActivity(), SearchResultAdapter.OnFilterChangeListener,
        SearchResultAdapter.OnItemActionListener {

    private lateinit var searchAdapter: SearchResultAdapter
    /**
     * Only onFilterChanged changes this, and updateNoResultTips reads it. The initial "none" falls
     * through to the fallback label in typeToStr.
     */
    private var filterType: String = "none"
    /**
     * Holds the running search, so that starting a new search can dispose the previous one.
     */
    private var searchDisposable: Disposable? = null


    /**
     * Looked up inside the manager's empty layout, so the first access also builds mStatusManager.
     */
    private val mEmptyTipsView by lazy { mStatusManager.getEmptyLayout().findViewById<TextView>(R.id.text) }

    /**
     * Lazy, so it only wraps rv_search_result once the content view has been set and a result or
     * empty state is first shown.
     */
    private val mStatusManager by lazy {
        StatusLayoutManager.Builder(findViewById<RecyclerView>(R.id.rv_search_result))
                .apply {
                    setEmptyLayout(R.layout.finocontacts_layout_users_preview_searcher_no_result)
                }.build()
    }

    private val colorSpan: ForegroundColorSpan by lazy {
        ForegroundColorSpan(attrColor(this@ForwardSearcherActivity, R.attr.TP_color_normal))
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_forward_searcher)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        // Stable ids are enabled, and the activity registers itself for filter changes.
        searchAdapter = SearchResultAdapter(this, this, null, null)
                .apply {
                    setHasStableIds(true)
                    setFilterListener(this@ForwardSearcherActivity)
                }

        with(rv_search_result) {
            layoutManager = LinearLayoutManager(this@ForwardSearcherActivity)
            adapter = searchAdapter
        }

        // Search only after typing has paused, until the activity is destroyed
        RxTextView.textChanges(et_search)
                .debounce(700, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).bindUntilEvent(this, com.trello.rxlifecycle2.android.ActivityEvent.DESTROY)
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .subscribe(object : Consumer<CharSequence> {
                    override fun accept(s: CharSequence?) = search(s.toString())
                })

        // The keyboard search action bypasses the debounce and searches the trimmed text at once,
        // consuming the event. If the debounced search fires afterwards, it disposes this one.
        et_search.setOnEditorActionListener { v, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    Observable.just(v.text.trim())
                            .filter { it.isNotEmpty() }
                            .subscribe { s -> search(s.toString()) }
                    true
                }
                else -> false
            }
        }
        showSoftInput(et_search)
    }

    /**
     * exact reaches only the contact query. concat subscribes to conversations only after contacts
     * completes, so contact results come first in resultList.
     */
    private fun search(keyword: String, exact: Boolean = false) {
        loadingView.visibility = View.VISIBLE
        val contacts = ContactSearch.searchContacts(keyword, exact)
        val conversations = ContactSearch.searchConversations(keyword)
        val resultList = mutableListOf<BaseSearchResult>()
        // Disposing before subscribing keeps a slower earlier search from overwriting newer
        // results.
        searchDisposable?.dispose()
        onDestroyDisposer.add(Observable.concat(contacts, conversations)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    resultList.addAll(it)
                }, {
                    // An error only logs. The completion block does not run, so the loading view
                    // stays visible.
                    Log.e("ForwardSearcherActivity", it.localizedMessage)
                }, {
                    loadingView.visibility = View.GONE
                    if (resultList.isEmpty()) {
                        updateNoResultTips(keyword)
                    } else {
                        mStatusManager.showSuccessLayout()
                        searchAdapter.updateResults(resultList)
                        // The keyboard is hidden only when there are results to browse.
                        this@ForwardSearcherActivity.hideSoftInput()
                    }
                }).also { searchDisposable = it })
    }

    private fun updateNoResultTips(keyword: String?) {
        // A null keyword is turned into an empty string so that length and substring below can be
        // used.
        var notNullKeyword = if (keyword.isNullOrEmpty()) "" else keyword
        // For example, a 12-character keyword becomes its first 10 characters plus the ellipses
        // string, so the span below covers that longer text.
        if (notNullKeyword.length > 10) notNullKeyword = "${notNullKeyword.substring(0, 10)}${getString(R.string.ellipses)}"
        val emptyTips = getString(R.string.find_no_relative_results_type, notNullKeyword, typeToStr(filterType))
        val spannableString = SpannableStringBuilder(emptyTips)
        // The span starts at index 5 and ends at keyword length + 7. For a 4-character keyword,
        // that covers 5 to 11.
        spannableString.setSpan(colorSpan, 5, 2 + notNullKeyword.length + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mEmptyTipsView.text = spannableString
        mStatusManager.showEmptyLayout()
    }

    /**
     * Only "chat" and "contact" have labels; every other value gets the fallback text.
     */
    private fun typeToStr(@FilterType type: String?) = when (type) {
        "chat" -> getString(R.string.chat)
        "contact" -> getString(R.string.contact)
        else -> "内容"
    }

    override fun onItemClick(userId: String) {
        // Matches the id against FriendDao's ToFcid; unique() returns null when no friend row
        // matches. Non-friends get a toast and nothing is forwarded.
        if (DbService.getDaoSession().friendDao.queryBuilder().where(FriendDao.Properties.ToFcid.eq(userId)).unique() == null) {
            Toast.makeText(this, "请先添加好友", Toast.LENGTH_SHORT).show()
            return
        }
        // The model comes from the extra put by start, and the chosen contact is written into it
        // before confirmation.
        val baseModel = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
        baseModel.contact = userId
        ForwardConfirmFragment.show(1, supportFragmentManager, baseModel)
    }

    /**
     * The adapter reports the chosen filter and matched text. The filter is kept for the
     * empty-state label, and the search reruns in exact mode.
     */
    override fun onFilterChanged(filterType: String, matchedString: String) {
        this.filterType = filterType
        search(matchedString, true)
    }

    /**
     * Sets the room instead of the contact and, unlike onItemClick, makes no friend check.
     */
    override fun onMoreClick(roomId: String) {
        val baseModel = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
        baseModel.room = roomId
        ForwardConfirmFragment.show(1, supportFragmentManager, baseModel)
    }

    companion object {

        /**
         * Starts for result with the payload under the key that onItemClick and onMoreClick read
         * back.
         */
        fun start(activity: Activity, requestCode: Int, payload: BaseForwardModel) {
            activity.startActivityForResult(Intent(activity, ForwardSearcherActivity::class.java)
                    .putExtra("FORWARD_KEY_BASE_MODEL", payload), requestCode)
        }

    }
}

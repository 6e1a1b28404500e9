/*
 * Lets the user find people by keyword. search() runs when the keyboard's done action fires or
 * once the text has stopped changing for 800 ms, and sends the trimmed text to searchStaff on an
 * IO thread. Matches fill a FriendSearchAdapter on rv_search_result. No matches clear the list and
 * show a no-result message, with the keyword highlighted, in the status layout wrapped around that
 * list. The adapter must exist before search() first runs.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.views

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.friendadding.adapter.FriendSearchAdapter
import com.syvonix.finochat.model.contact.FriendAdding
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.showSoftInput

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.finocontacts_activity_add_friend.*

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

@Route(path = "/finocontacts/friendAddingActivity")
class FriendAddingActivity : BaseActivity() {

    companion object {
        /**
         * Opens this screen from any activity with no extras.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, FriendAddingActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private lateinit var adapter: FriendSearchAdapter

    private val colorSpan by lazy { ForegroundColorSpan(attrColor(R.attr.TP_color_normal)) }

    /**
     * Created lazily because rv_search_result exists only after setContentView; it swaps the list
     * for the no-result layout and back.
     */
    private val mStatusManager by lazy {
        StatusLayoutManager.Builder(rv_search_result)
            .apply { setEmptyLayout(R.layout.finocontacts_layout_users_preview_searcher_no_result) }
            .build()
    }

    private fun showNoResult(keyword: CharSequence) {
        // A 13-character keyword, for example, is cut to its first 10 characters followed by the
        // ellipses string.
        val kw =
            if (keyword.length > 10) "${keyword.subSequence(0, 10)}${getString(R.string.ellipses)}" else keyword
        val fullMessage = getString(R.string.find_no_relative_users, kw)
        val spannable = SpannableStringBuilder(fullMessage)
        // The coloured range ends 7 past the shown keyword's length, so with a 4-character keyword
        // characters 5 to 10 are coloured.
        spannable.setSpan(
            colorSpan,
            5,
            7 + kw.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mStatusManager.apply { emptyLayout.findViewById<TextView>(R.id.text).text = spannable }.showEmptyLayout()
    }

    private fun initAdapter() {
        adapter = FriendSearchAdapter(this, 257)
        rv_search_result.layoutManager = LinearLayoutManager(this)
        rv_search_result.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_add_friend)
        initToolBar(toolbar)

        RxTextView
            .editorActionEvents(edt_search) {
                // The search runs inside the handled-predicate. Returning false leaves the action
                // unconsumed, so nothing reaches the empty subscribe and the keyboard's default
                // handling still runs.
                if (it.actionId() == EditorInfo.IME_ACTION_DONE) {
                    search()
                }
                false
            }
            .subscribe()
        // search again once the text has stopped changing for 800 ms
        RxTextView
            .afterTextChangeEvents(edt_search)
            .debounce(800, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { search() }

        // The debounced stream calls search() on the main thread only after 800 ms, by which time
        // the adapter has been set here.
        initAdapter()
    }

    private fun search() {
        val keyword = edt_search.text.toString().trim()
        // An empty or whitespace-only query sends no request; it clears the list and shows it
        // again.
        if (TextUtils.isEmpty(keyword)) {
            mStatusManager.showSuccessLayout()
            adapter.clearFriends()
        } else {
            ContactsApiProvider.getApi().searchStaff(keyword)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onLoading { loadingView.visibility = if (it) View.VISIBLE else View.GONE }
                .subscribe(
                    Consumer<List<FriendAdding>?> { friends ->
                        if (friends.isNullOrEmpty()) {
                            // Null and empty responses are treated the same way.
                            adapter.clearFriends()
                            showNoResult(keyword)
                        } else {
                            mStatusManager.showSuccessLayout()
                            adapter.setFriends(friends)
                        }
                    }, SearchErrorHandler(keyword)
                )
        }
    }

    override fun onResume() {
        super.onResume()
        // Every return to the foreground focuses the search field and opens the keyboard.
        edt_search.requestFocus()
        showSoftInput(edt_search)
    }
}

/*
 * Shows the current user's customer tags in a letter-indexed list, with a side letter bar and a
 * button for creating a tag. loadTags fetches all tags through ContactsApiProvider for the
 * session's user. CustTagsMapper turns them into a list ordered by TagResultComparator, and the
 * list is handed to mAdapter while the empty-tips view and the list view are switched. onCreate
 * must create mAdapter before its first loadTags call, because the subscriber writes into it. The
 * list reloads after a tag is created under request code 0x200, and whenever onRefresh is called.
 */
package com.syvonix.finochat.finocontacts.contact.tags.browser.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.contact.tags.browser.model.TagsBrowserCallback
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity
import com.syvonix.finochat.finocontacts.tags.browser.adapter.TagLetterAdapter
import com.syvonix.finochat.finocontacts.tags.ordinary.compare.TagResultComparator
import com.syvonix.finochat.model.tags.AllTags
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.tools.SideBar
import com.syvonix.finochat.services.ServiceFactory

import com.jakewharton.rxbinding2.view.clicks
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

class TagsBrowserActivity : BaseActivity(), TagsBrowserCallback {

    /**
     * Assigned in onCreate before loadTags runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: TagLetterAdapter

    private val TAP = ArrayList<String>()
    private val letterRegex = "[A-Z]".toRegex()


    companion object Launcher{
        // A null activity is silently ignored. Otherwise the screen starts with a plain Intent
        // that carries no extras.
        fun start(context: Activity?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, TagsBrowserActivity::class.java))
        }
    }

    @SuppressLint("CheckResult")
    private fun loadTags() {
        val api = ContactsApiProvider.getApi()
        val userId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        // The request is bound to this activity's lifecycle, and the mapper converts AllTags into
        // the sorted list of customer tags.
        val observable = api.getAllTags(userId).bindToLifecycle(this).map(CustTagsMapper)
        observable.asyncIO()
                .subscribe(Consumer {
                    // A null or empty list shows the empty tips and hides the list. A non-empty
                    // list does the reverse, so exactly one of the two is visible.
                    findViewById<LinearLayout>(R.id.emptyTips).visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
                    findViewById<RecyclerView>(R.id.mTagsGroup).visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
                    mAdapter.setTags(it)
                }, Consumer {
                    // Any request or mapping failure shows a short toast and leaves the current
                    // list as it is.
                    Toast.makeText(this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show()
                }, Action {

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored. Only the create request started by the create
        // button triggers a reload.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if(requestCode == 0x200) {
            loadTags()
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_tag)
        initToolBar(findViewById<Toolbar>(R.id.toolbar), null)
        mAdapter = TagLetterAdapter(this)
        findViewById<RecyclerView>(R.id.mTagsGroup).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mTagsGroup).adapter = mAdapter
        loadTags()
        // throttleFirst keeps only the first tap in each 2-second window. For taps at 0 s, 1 s and
        // 2.5 s, the create screen opens at 0 s and at 2.5 s.
        findViewById<LinearLayout>(R.id.mCreateButton).clicks()
                .compose(bindToLifecycle<Unit>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    TagManagerActivity.startCreate(this, 0x200)
                }

        findViewById<SideBar>(R.id.sidebar).setTextView(findViewById<TextView>(R.id.dialog))
        findViewById<SideBar>(R.id.sidebar).setSorted(true)
        findViewById<SideBar>(R.id.sidebar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener{
            override fun onTouchingLetterChanged(s: String?) {
                val key: Char = s!![0]
                if (key == '\u00b7') {
                    (findViewById<RecyclerView>(R.id.mTagsGroup).layoutManager as LinearLayoutManager)
                            .scrollToPositionWithOffset(0, 0)
                } else {
                    val index = mAdapter.findPositionOf(key)
                    if (index >= 0) {
                        (findViewById<RecyclerView>(R.id.mTagsGroup).layoutManager as LinearLayoutManager)
                                .scrollToPositionWithOffset(index, 0)
                    }
                }
            }
        })
    }

    /**
     * Called through TagsBrowserCallback, and refetches the whole tag list.
     */
    override fun onRefresh() {
        loadTags()
    }

    private object CustTagsMapper : Function<AllTags, List<TagResult>> {
        override fun apply(allTags: AllTags): List<TagResult> {
            // If cust is null, the mapper returns an empty list, so the subscriber shows the empty
            // tips.
            val tags = allTags.cust
                    ?.sortedWith(TagResultComparator())?.toMutableList()
            // the returned list is discarded; the order from TagResultComparator is kept
            tags?.sortedWith(LetterComparator)
            return tags ?: kotlin.collections.emptyList()
        }
    }

    private object LetterComparator: Comparator<TagResult> {
        override fun compare(o1: TagResult, o2: TagResult): Int {
            return o2.getLetter()[0].compareTo(o1.getLetter()[0])
        }

    }

}

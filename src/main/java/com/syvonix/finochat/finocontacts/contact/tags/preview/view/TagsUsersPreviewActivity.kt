/*
 * Shows the users of one tag, passed in by start, as a sorted list with a letter sidebar and a
 * floating section header named catalog. onCreate wraps each TagUser and sets the title.
 * sortAndShow then fills the sidebar before sorting with TagsUsersWrapperComparator and handing
 * the list to the adapter. Touching a sidebar letter scrolls the list to the position the adapter
 * reports for that letter. Scroll events, bound until destroy, update the header text and push the
 * header up as the next section reaches the top.
 */
package com.syvonix.finochat.finocontacts.contact.tags.preview.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.tags.preview.adapter.TagsUserPreviewAdapter
import com.syvonix.finochat.finocontacts.contact.tags.preview.model.TagUsersWrapper
import com.syvonix.finochat.finocontacts.contact.tags.preview.model.TagsUsersWrapperComparator
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import kotlinx.android.synthetic.main.finoactivity_tags_users_preview.*
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView
import java.util.Collections

class TagsUsersPreviewActivity : BaseActivity() {

    /**
     * Wrappers in display order once sortAndShow has run.
     */
    private val tagUsers = arrayListOf<TagUsersWrapper>()

    private val mAdapter by lazy {
        TagsUserPreviewAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finoactivity_tags_users_preview)
        initToolBar(toolbar, null)

        userList.layoutManager = LinearLayoutManager(this)
        userList.adapter = mAdapter


        // These keys match the ones written in start.
        val list = intent.getParcelableArrayListExtra<TagUser>("EXTRA_DATA")
        list.forEach { tagUsers.add(TagUsersWrapper(it)) }
        val tagName = intent.getStringExtra("EXTRA_TAG_NAME")
        supportActionBar?.apply {
            // For example, tag "Team" with 3 users gives the title "Team(3)".
            title = tagName + "(${list.size})"
        }

        sortAndShow()
    }

    private fun fillSideBar(list: List<TagUsersWrapper>?) {
        // One letter is added per item, so a letter shared by several users reaches the sidebar
        // once per user.
        if (list != null && list.isNotEmpty()) {
            sidebar.clear()
            for (item in list) {
                val initial = item.firstLetter
                // The wrapper already uppercases, so anything other than a single A–Z character,
                // such as a digit, is shown under "#".
                if (initial.matches(Regex("[A-Z]"))) {
                    sidebar.add(item.firstLetter)
                } else {
                    item.firstLetter = "#"
                    sidebar.add("#")
                }
            }
            sidebar.invalidate()
        }
    }

    private fun sortAndShow() {
        if (tagUsers.isEmpty()) {
            return
        }
        // This must run before sorting and the adapter update, because it rewrites firstLetter to
        // "#" and both of those read it.
        fillSideBar(tagUsers)
        Collections.sort(tagUsers, TagsUsersWrapperComparator())
        mAdapter.updateWrappers(tagUsers)
        // The header starts with the letter of the first sorted item.
        catalog.text = tagUsers[0].firstLetter
        setupListeners()
    }

    private fun setupListeners() {
        sidebar.setOnTouchingLetterChangedListener { letter ->
            val pos = mAdapter.findPositionOfLetter(letter[0].toInt())
            if (pos > -1) {
                val lm = userList.layoutManager as LinearLayoutManager
                lm.scrollToPositionWithOffset(pos, 0)
            }
        }

        // bindUntilEvent disposes this subscription when the activity is destroyed.
        RxRecyclerView.scrollEvents(userList)
                .compose(bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .subscribe {
                    updateCatalog(it.view())
                }
    }

    /**
     * First visible position seen at the previous scroll event; the header text is only recomputed
     * when this changes.
     */
    private var lastPosition = 0

    private fun updateCatalog(rvConversationList: RecyclerView) {
        // With a single user there is no next section to push the header.
        if (tagUsers.size <= 1) {
            return
        }
        val lm = rvConversationList.layoutManager as LinearLayoutManager
        val position = lm.findFirstVisibleItemPosition()
        // findFirstVisibleItemPosition returns -1 when no item is laid out.
        if (position < 0) {
            return
        }
        val section = mAdapter.sectionLetterAt(position)
        val nextSection = mAdapter.sectionLetterAt(position + 1)
        // This equals position + 1 only when the first visible row is the last one of its section.
        val nextSecPosition = mAdapter.findPositionOfLetter(nextSection)

        if (position != lastPosition) {
            // The margin is reset so a header pushed up under the previous section snaps back.
            catalog.layoutParams = (catalog.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = 0
            }

            if (mAdapter.wrappers.size > 0) {
                catalog.text =
                    mAdapter.wrappers[mAdapter.findPositionOfLetter(section)].firstLetter
            }
        }
        if (nextSecPosition == position + 1) {
            val childView = rvConversationList.getChildAt(0)
            if (childView != null) {
                val titleHeight = catalog.height
                val bottom = childView.bottom
                val lp = catalog.layoutParams as ViewGroup.MarginLayoutParams
                // For example, header height 60 and child bottom 40 give topMargin -20, sliding
                // the header up by the overlap.
                if (bottom < titleHeight) {
                    // 被顶上去了
                    lp.topMargin = (bottom - titleHeight).toFloat().toInt()
                    catalog.layoutParams = lp
                } else {
                    // layoutParams is only reassigned when the margin is not already 0, which
                    // avoids a layout request on every scroll event.
                    if (lp.topMargin != 0) {
                        lp.topMargin = 0
                        catalog.layoutParams = lp
                    }
                }
            }
        }

        lastPosition = position

    }

    companion object {
        fun start(activity: Activity, users: ArrayList<TagUser>?, tagName: String?) {
            // The toast says the list cannot be empty; a null or empty list opens nothing.
            if (users.isNullOrEmpty()) {
                Toast
                    .makeText(activity, "列表不能为空", Toast.LENGTH_SHORT)
                    .show()
                return
            }

            val intent = Intent(activity, TagsUsersPreviewActivity::class.java).apply {
                putParcelableArrayListExtra("EXTRA_DATA", users)
                putExtra("EXTRA_TAG_NAME", tagName)
            }
            activity.startActivity(intent)
        }
    }
}

/*
 * Lets the user pick members of a contact tag and returns the chosen user ids to the caller. The
 * tag parcel and the preselected ids arrive through the intent. The vertical list adapter shows
 * every member with checkboxes. The horizontal avatar adapter holds the current selection and
 * feeds the result list, the confirm count and the select-all state. Row taps reach the activity
 * through isSelected and removeUser, which keep the avatar adapter in step and refresh both
 * controls, and onCreate builds both adapters before loadMembers fills them.
 */
package com.syvonix.finochat.netdisk.tagselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.model.contact.Tag
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.tagselector.adapter.SelectedUserAdapter
import com.syvonix.finochat.netdisk.tagselector.adapter.FriendSelectAdapter
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.fc_activity_tags_selector.*
import java.util.concurrent.TimeUnit

class TagsSelectorActivity : BaseActivity(), FriendSelectAdapter.SelectionListener {

    companion object {
        const val EXTRA_DATA_SELECTED = "EXTRA_DATA_SELECTED"
        const val EXTRA_DATA = "EXTRA_DATA"
        const val EXTRA_TAG_NAME = "EXTRA_TAG_NAME"
        const val EXTRA_RESULT_LIST = "EXTRA_RESULT_LIST"
    }

    /**
     * Read lazily on first use, so the intent must carry a Tag parcel under EXTRA_DATA before
     * loadMembers runs; any other type fails the cast.
     */
    private val data: Tag by lazy {
        intent.getParcelableExtra<Parcelable>(EXTRA_DATA) as Tag
    }

    /**
     * Ids already chosen by the caller; they seed both adapters so the screen opens with those
     * picks shown.
     */
    private val preSelected: ArrayList<String> by lazy {
        intent.getStringArrayListExtra(EXTRA_DATA_SELECTED)
    }

    private val avatarAdapter: SelectedUserAdapter by lazy { SelectedUserAdapter(this) }

    private lateinit var selectorAdapter: FriendSelectAdapter

    /**
     * Number of the tag's members, compared with the avatar count to decide whether select-all
     * shows as checked.
     */
    private var memberCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_tags_selector)

        initToolBar(toolbar)
        bindClickListeners()
        setupSelectorList()
        setupAvatarList()
        loadMembers()
    }

    private fun setupSelectorList() {
        selectorAdapter = FriendSelectAdapter(this).apply {
            setHasStableIds(true)
            setListener(this@TagsSelectorActivity)
        }
        rvSelect.layoutManager = LinearLayoutManager(this)
        rvSelect.adapter = selectorAdapter
    }

    private fun setupAvatarList() {
        rvSelectedChats.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        rvSelectedChats.adapter = avatarAdapter
    }

    private fun bindClickListeners() {
        // Only the first confirm tap in each six-second window is handled, so a quick double tap
        // cannot post the result twice.
        RxView.clicks(btnConfirm)
            .compose(bindToLifecycle())
            .throttleFirst(6, TimeUnit.SECONDS)
            .subscribe {
                confirmSelection()
            }
        RxView.clicks(rlSelectAll)
            .compose(bindToLifecycle())
            .subscribe {
                toggleSelectAll()
            }
    }

    private fun loadMembers() {
        val members = data.members as ArrayList<Friend>
        memberCount = members.size

        selectorAdapter.loadFriends(members, preSelected)
        avatarAdapter.replaceUsers(preSelected, false)

        updateConfirmButton()
        updateSelectAllCheckbox()
    }

    private fun toggleSelectAll() {
        // The checkbox state before the tap picks the action: checked clears both lists, unchecked
        // selects every friend and copies their ids into the avatar row.
        val checked = cbSelectAll.isChecked
        if (checked) {
            // 取消全选
            selectorAdapter.clearSelection()
            avatarAdapter.clear()
            cbSelectAll.isChecked = false
        } else if (!checked) {
            selectorAdapter.selectAll()
            selectorAdapter.getFriends()?.let { friends ->
                avatarAdapter.replaceUsers(friends.map { f -> f.toFcid }, true)
            }
            cbSelectAll.isChecked = true
        }
        updateConfirmButton()
    }

    private fun confirmSelection() {
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra(EXTRA_TAG_NAME, data.tag)
                .putStringArrayListExtra(EXTRA_RESULT_LIST, avatarAdapter.getSelectedUsers())
        )
        finish()
    }

    private fun updateConfirmButton() {
        val count = avatarAdapter.itemCount
        btnConfirm.isEnabled = count > 0
        // With three avatars, confirm_with_count is formatted with 3 and the button is enabled;
        // with none it is disabled.
        btnConfirm.text = String.format(getString(R.string.confirm_with_count), count)
    }

    private fun updateSelectAllCheckbox() {
        // For a tag of 5 members, the box is checked only when the avatar adapter holds exactly 5
        // entries.
        cbSelectAll.isChecked = avatarAdapter.itemCount == memberCount
    }

    /**
     * Called by the list adapter when a row is checked; it adds the id to the avatar row and
     * returns true.
     */
    override fun isSelected(userId: String): Boolean {
        avatarAdapter.addUser(userId)
        updateConfirmButton()
        updateSelectAllCheckbox()
        return true
    }

    override fun removeUser(userId: String) {
        avatarAdapter.removeUser(userId)
        updateConfirmButton()
        updateSelectAllCheckbox()
    }
}

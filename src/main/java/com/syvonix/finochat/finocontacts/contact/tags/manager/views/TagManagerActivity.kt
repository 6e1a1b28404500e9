/*
 * Screen for creating a contact tag or editing an existing one, chosen by the mode passed in the
 * launching intent. Members come from the intent in edit mode, from the selector activity (request
 * 4114), or shrink through row removal. Every change to the shared friends list goes through
 * setFriends, which normalises first letters, sorts the list, refreshes the adapter and rebuilds
 * the sidebar. The complete menu action sends a create or update request built from friends and
 * the typed name, then reports the outcome to the caller through setResult.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity
import com.syvonix.finochat.finocontacts.tags.manager.adapter.TagsManagerAdapter
import com.syvonix.finochat.finocontacts.contact.tags.manager.model.FriendWrapper
import com.syvonix.finochat.finocontacts.contact.tags.manager.model.TagsManagerViewHolder
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.RefreshTagsManagerViews
import com.syvonix.finochat.model.tags.BaseTag
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.room.detail.tools.SideBar
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.finocontacts_activity_tag_manager.*

import retrofit2.Response

class TagManagerActivity : BaseActivity(), TagsManagerViewHolder.OnItemRemoveListener {
    /**
     * Deferred until first use, after the launching intent is available. The !! throws if the
     * extra is missing; only edit-mode paths read it, and startEdit always supplies it.
     */
    private val tagNameDelegate = lazy {
        intent.getStringExtra("EXTRA_TAG_NAME")!!.trim()
    }
    /**
     * Stays -1 until onCreate reads EXTRA_MODE. 1 means create and 2 means edit; any other value
     * (0 when the extra is absent) leaves the complete action doing nothing.
     */
    private var mode: Int = -1
    private val adapterDelegate = lazy {
        TagsManagerAdapter(this)
    }

    /**
     * Set by selector results and by row removals; editTag reads it to skip the request when
     * neither the name nor the members changed.
     */
    private var membersChanged = false

    /**
     * Current tag members in display order; setFriends replaces the list as a whole and onRemove
     * changes it in place.
     */
    private var friends = ArrayList<FriendWrapper>()

    private fun setupSideBar() {
        sidebar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // Sidebar letters map to list positions through the character code, so "B" is
                // looked up as 66. -1 means no row has that letter and nothing scrolls; offset 0
                // brings the found row to the top.
                getAdapter().getPositionForSection(s[0].code).let {
                    if (it > -1) {
                        (roomMembers.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, 0)
                    }
                }
            }
        })
    }

    /**
     * Step order matters: refreshSideBar first rewrites non-letter firstLetter values to "#", so
     * the comparator then places those rows last. Only after sorting is the list handed to the
     * adapter. The sidebar listener is registered again on each call.
     */
    private fun setFriends(newFriends: ArrayList<FriendWrapper>) {
        friends = newFriends
        refreshSideBar(friends)
        friends.sortWith(FriendWrapperComparator)
        getAdapter().setFriends(friends)
        setupSideBar()
    }

    /**
     * Hides the sidebar for a null or empty list. Otherwise it clears the sidebar and adds one
     * entry per member, in list order.
     */
    private fun refreshSideBar(list: List<FriendWrapper>?) {
        if (list.isNullOrEmpty()) {
            sidebar.visibility = View.GONE
        } else {
            sidebar.visibility = View.VISIBLE
            sidebar.clear()
            list.forEach {
                // A value counts as a letter if any uppercase A–Z appears in it. Everything else,
                // "@" included, is changed to "#" on the shared wrapper; for example "3" becomes
                // "#".
                if (it.firstLetter.contains(Regex("[A-Z]"))) {
                    sidebar.add(it.firstLetter)
                } else {
                    it.firstLetter = "#"
                    sidebar.add("#")
                }
            }
        }
    }

    /**
     * Stops with a toast if the name is blank or no member is chosen. Member ids come from toFcid,
     * and null ids are dropped.
     */
    private fun createTag() {
        val tag = (tagName.text.toString()).trim()
        if (tag.isEmpty()) {
            Toast.makeText(this@TagManagerActivity, "请输入标签名", Toast.LENGTH_SHORT).show()
            return
        }
        if (friends.isEmpty()) {
            Toast.makeText(this@TagManagerActivity, "请选择标签成员", Toast.LENGTH_SHORT).show()
            return
        }
        val userList = friends.mapNotNull { it.tagUser.toFcid }.toList()
        val myUserId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        val tags = BaseTag(myUserId, userList, tag, "")

        // A 2xx code shows success, returns RESULT_OK and closes. 403 reports a duplicate name,
        // 400 a bad request, 500 a server error, and any other code shows its number. Transport
        // failures go to the second consumer.
        ContactsApiProvider.getApi().createTag(tags)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Response<Void>> {
                when (it.code()) {
                    in 200..299 -> {
                        Toast.makeText(this@TagManagerActivity, "创建成功", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                        // Still runs after finish(), which only schedules the close.
                        StatisticsManager.onEvent("done", "work_contracts_labal", "id" to tags.tag)
                    }
                    403 -> Toast.makeText(
                            this@TagManagerActivity,
                            "已有相同名称标签",
                            Toast.LENGTH_LONG
                    ).show()
                    400 -> Toast.makeText(
                            this@TagManagerActivity,
                            "错误请求",
                            Toast.LENGTH_LONG
                    ).show()
                    500 -> Toast.makeText(
                            this@TagManagerActivity,
                            "服务器内部异常",
                            Toast.LENGTH_LONG
                    ).show()
                    else -> Toast.makeText(
                            this@TagManagerActivity,
                            "未知状态码${it.code()}",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }, Consumer<Throwable> {
                Toast.makeText(this@TagManagerActivity, "创建失败", Toast.LENGTH_SHORT).show()
            })
    }

    private fun editTag() {
        val newTagName = tagName.text.toString().trim()
        if (newTagName.isEmpty()) {
            Toast.makeText(this@TagManagerActivity, "标签名称不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // With nothing to send, this reports success and closes without setResult, so the caller
        // receives the default canceled result.
        if (newTagName == getTagName() && !membersChanged) {
            Toast.makeText(this@TagManagerActivity, "修改成功", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val userList = friends.mapNotNull { it.tagUser.toFcid }.toList()
        val myUserId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        // Carries the original name from the intent alongside the edited one; the 404 branch below
        // reports that the old tag does not exist.
        val tags = BaseTag(myUserId, userList, getTagName(), newTagName)

        ContactsApiProvider.getApi().updateTag(tags)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Response<Void>> {
                when (it.code()) {
                    in 200..299 -> {
                        // On success it posts a refresh event on RxBus, then returns the old name,
                        // the new name and the full TagUser list to the caller.
                        RxBus.post(RefreshTagsManagerViews())
                        val fcIds = friends.mapTo(ArrayList<TagUser>()) { it.tagUser }
                        Toast.makeText(this@TagManagerActivity, "修改成功", Toast.LENGTH_SHORT).show()
                        val data = Intent()
                                .putExtra("OLD_TAG_NAME", getTagName())
                                .putExtra("NEW_TAG_NAME", newTagName)
                                .putParcelableArrayListExtra("NEW_USER_LIST", fcIds)
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                    403 -> Toast.makeText(
                            this@TagManagerActivity,
                            "已有相同名称标签",
                            Toast.LENGTH_LONG
                    ).show()
                    400 -> Toast.makeText(
                            this@TagManagerActivity,
                            "错误请求",
                            Toast.LENGTH_LONG
                    ).show()
                    500 -> Toast.makeText(
                            this@TagManagerActivity,
                            "服务器内部异常",
                            Toast.LENGTH_LONG
                    ).show()
                    404 -> Toast.makeText(
                            this@TagManagerActivity,
                            "不存在此旧标签",
                            Toast.LENGTH_LONG
                    ).show()
                    else -> Toast.makeText(
                            this@TagManagerActivity,
                            "未知状态码${it.code()}",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }, Consumer<Throwable> {
                Toast.makeText(this@TagManagerActivity, "修改失败", Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * Only a RESULT_OK result with data under request 4114, the code given to SelectorActivity in
     * onCreate, is handled; every other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                when (requestCode) {
                    // result of the member selector
                    4114 -> {
                        // Marked as changed even when the selection matches the current members.
                        membersChanged = true
                        val changedIds = data.getStringArrayListExtra("EXTRA_RESULT_LIST")
                        val changedNames = data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")
                        // Pairs the selector's ids and names by index on a computation thread; ids
                        // [a, b] with names [x, y] give wrappers (a, x) and (b, y). The result
                        // replaces friends on the main thread.
                        Observable.fromIterable(changedIds.withIndex())
                                .compose(bindToLifecycle())
                                .subscribeOn(Schedulers.computation())
                                .map(IndexedFriendMapper(changedNames))
                                .toList()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<List<FriendWrapper>> {
                                    setFriends(it as ArrayList<FriendWrapper>)
                                }, ResultErrorLogger)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_tag_manager)
        sidebar.setTextView(tv_dialog)
        // Returns true for Enter key-down, which consumes that event; all other keys pass through
        // to the field.
        tagName.setOnKeyListener { v, keyCode, event ->
            (event?.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)
        }

        mode = intent.getIntExtra("EXTRA_MODE", 0)

        when (mode) {
            // create a new tag
            1 -> {
                initToolBar(toolbar, "新建标签")
            }
            // edit an existing tag
            2 -> {
                initToolBar(toolbar, "编辑标签")
                tagName.setText(getTagName())
                tagName.setSelection(getTagName().length)
                // Only edit mode loads members; create mode starts with an empty list until the
                // selector returns.
                loadMembers()
            }
        }

        roomMembers.layoutManager = LinearLayoutManager(this)
        roomMembers.adapter = getAdapter()

        // Opens the selector with the current member ids and remarks as parallel lists; its answer
        // comes back to onActivityResult under 4114.
        addMembers.setOnClickListener {
            SelectorActivity.startForResult(this,
                    ArrayList(friends.map { it.tagUser.toFcid }),
                    ArrayList(friends.map { it.tagUser.remark }),
                    true,
                    4114)
        }
    }

    /**
     * Wraps the intent's parcelable TagUser list off the main thread, then installs it through
     * setFriends.
     */
    private fun loadMembers() {
        Observable.fromIterable<TagUser>(intent.getParcelableArrayListExtra("EXTRA_MEMBERS_LIST"))
                .compose(bindToLifecycle())
                .map(TagUserToFriendWrapper)
                .toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<FriendWrapper>> {
                    setFriends(it as ArrayList<FriendWrapper>)
                }, LoadErrorLogger)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Home and complete are checked separately. Complete refreshes the menu, then dispatches on
     * mode; every selection is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        if (item.itemId == R.id.complete) {
            invalidateOptionsMenu()
            when (mode) {
                1 -> createTag()
                2 -> editTag()
                else -> {
                }
            }
        }
        return true
    }

    /**
     * Removes the row's wrapper, then runs setFriends on the same list so sidebar, order and
     * adapter stay in step.
     */
    override fun onRemove(wrapper: FriendWrapper) {
        membersChanged = true
        friends.remove(wrapper)
        setFriends(friends)
    }

    private fun getAdapter(): TagsManagerAdapter {
        return adapterDelegate.value
    }

    private fun getTagName(): String {
        return tagNameDelegate.value
    }

    companion object Launcher {

        /**
         * Create mode passes no tag name and no members.
         */
        fun startCreate(context: Activity, requestCode: Int) {
            val intent = Intent(context, TagManagerActivity::class.java)
                    .putExtra("EXTRA_MODE", 1)
            context.startActivityForResult(intent, requestCode)
        }

        fun startEdit(activity: Activity, tagName: String, members: ArrayList<TagUser>?, requestCode: Int) {
            // Returns without launching when the member list is null or empty, so the edit screen
            // always receives a non-empty EXTRA_MEMBERS_LIST.
            if (members == null || members.isEmpty()) return
            activity.startActivityForResult(Intent(activity, TagManagerActivity::class.java)
                    .putExtra("EXTRA_MODE", 2)
                    .putExtra("EXTRA_TAG_NAME", tagName)
                    .putParcelableArrayListExtra("EXTRA_MEMBERS_LIST", members), requestCode)
        }
    }
}

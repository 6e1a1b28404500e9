/*
 * Builds a read range that is either unrestricted or limited to users picked from tags, chat rooms
 * and contacts, and posts it on RxBus. On start it restores an earlier choice from the "ARG_SYNC"
 * extra, then binds clicks that open the tag, chat and contact pickers with request codes 768, 512
 * and 256. onActivityResult stores each picker's result in tagSelector, chatMembers or
 * selectedContactIds and renders a short name preview. The complete action merges those three
 * sources into one ReadRangeSync, and noLimit switches the UI between the two modes.
 */
package com.syvonix.finochat.netdisk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.view.removeRedundantSymbol
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.space.ReadRangeSync
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.select.chat.ChatsActivity
import com.syvonix.finochat.netdisk.select.chat.selection.SelectedItems
import com.syvonix.finochat.netdisk.select.chat.selection.SelectionMap
import com.syvonix.finochat.netdisk.tagselector.SelectedTags
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fc_activity_file_read_range.*
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

@SuppressLint("CheckResult")
class ReadRangeActivity : BaseActivity() {

    /**
     * Shown in readableIndicator while noLimit is true; arrowOpen is shown while it is false.
     */
    private val arrowClose by lazy { ContextCompat.getDrawable(this, R.drawable.arrow_close) }

    private val arrowOpen by lazy { ContextCompat.getDrawable(this, R.drawable.arrow_open) }

    /**
     * Maps each tag to the user ids it contributes; set both by restoreFromSync and by the tag
     * picker result.
     */
    private var tagSelector: SelectedTags? = null
    /**
     * Maps each room id to the chosen members' ids and display names.
     */
    private var chatMembers: SelectionMap? = null
    /**
     * After restoreFromSync each entry is "id+name"; showContactNames replaces the list with plain
     * names, and its size decides whether the contact preview is visible.
     */
    private var contactNames = arrayListOf<String>()
    /**
     * Passed back to the contact picker as the current selection and merged into the posted id
     * set.
     */
    private var selectedContactIds = arrayListOf<String>()
    /**
     * In the code shown, these two lists only decide whether the tag and group previews are
     * visible.
     */
    private var selectedTagUserIds = arrayListOf<String>()
    private var selectedGroupUserIds = arrayListOf<String>()

    /**
     * The setter does not run for the initial true, so views keep their layout state until the
     * first differing assignment; repeated assignments of the same value return early and leave
     * the views alone.
     */
    private var noLimit = true
        set(value) {
            if (field == value) {
                return
            }
            field = value

            if (field) {
                readableIndicator.setImageDrawable(arrowClose)
                noLimitImg.visibility = View.VISIBLE
                readableImg.visibility = View.INVISIBLE
                typeContainer.visibility = View.GONE
            } else {
                readableIndicator.setImageDrawable(arrowOpen)
                noLimitImg.visibility = View.INVISIBLE
                readableImg.visibility = View.VISIBLE
                typeContainer.visibility = View.VISIBLE
            }
        }

    companion object {
    }

    /**
     * Each section whose saved display name is non-blank sets noLimit to false and shows that
     * name, so any one non-empty section switches the screen to the limited mode.
     */
    private fun restoreFromSync() {
        if (!intent.hasExtra("ARG_SYNC")) return
        val readRangeSync = intent.getParcelableExtra<ReadRangeSync>("ARG_SYNC") ?: return
        val tags = readRangeSync.info?.tag?.tag_info
        // tagSelector is created even when tag_info is null, so the complete action later sees a
        // non-null selector.
        tagSelector = SelectedTags(tags)
        val tagName = readRangeSync.info?.tag?.display_name
        if (tagName != null && tagName.isNotEmpty()) {
            noLimit = false
            fromTagsName.text = tagName
            fromTagsName.visibility = View.VISIBLE
        }

        // Rebuilds one SelectedItems per room; if the room is not found, ids are kept but
        // memberNames stays empty, so the two lists can differ in length.
        val groupMap = hashMapOf<String, SelectedItems>()
        val groupInfo = readRangeSync.info?.group?.group_info
        for ((key, value) in groupInfo ?: emptyMap()) {
            val ids = arrayListOf<String>()
            ids.addAll(value)
            val memberNames = arrayListOf<String>()
            // resolve the members' display names in the room of the current session
            val room = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(key)
            if (room != null) {
                ids.forEach { id ->
                    val member = room.getMember(id)
                    memberNames.add(
                        if (member != null) member.getName(ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler) ?: "" else ""
                    )
                }
            }
            groupMap[key] = SelectedItems(ids, memberNames)
        }
        chatMembers = SelectionMap(groupMap)
        if (readRangeSync.info?.group?.display_name?.isNotBlank() == true) {
            noLimit = false
            val n = readRangeSync.info?.group?.display_name
            fromGroupName.text = n
            fromGroupName.visibility = View.VISIBLE
        }

        // contact_info holds two parallel lists, ids at index 0 and names at index 1, matching how
        // the complete action writes it.
        val uids = readRangeSync.info?.contact?.contact_info ?: emptyList()
        // Example: [[a,b],[x,y]] gives userIds [a,b] and names [x,y]; [[a,b]] gives names empty.
        val userIds = if (uids.isEmpty()) emptyList() else uids[0] ?: emptyList()
        val names = if (uids.size == 2) uids[1] else emptyList()
        // If names is shorter than userIds, names[index] throws and the loop stops early; e.g. ids
        // [a,b] with names [x] leave contactNames as ["a+x"], while all ids are still added below.
        try {
            userIds.withIndex().forEach {
                contactNames.add(it.value + "+" + names[it.index])
            }
        } catch (e: Exception) {
            Log.e("ReadRangeActivity", "userIds:$userIds\nnames:$names")
        }
        selectedContactIds.addAll(userIds)
        val contactName = readRangeSync.info?.contact?.display_name
        if (contactName?.isNotBlank() == true) {
            noLimit = false
            fromContactsName.text = contactName
            fromContactsName.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or missing data leaves the current selection untouched.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            768 -> {
                val tagUsers = data.getParcelableArrayListExtra<TagUser>("EXTRA_TAGS_FOR_RESULT")
                val tagResults = data.getSerializableExtra("EXTRA_TAGS_FOR_RESULT_TAG_RESULTS_RAW") as HashSet<TagResult>
                val tagMap = hashMapOf<String, ArrayList<String>>()
                // Builds tag → ids from each result's toFcid, skipping tags whose name is null or
                // empty or that have no users, and dropping users without a toFcid.
                tagResults.forEach { t ->
                    val key = t.tag
                    val items = t.result
                    // 判断是否有分组失效
                    if (key == null || key.isEmpty() || items == null || items.isEmpty()) {
                        return@forEach
                    }
                    val value = arrayListOf<String>()
                    val ul = arrayListOf<String>()
                    items.forEach { tu ->
                        val fc = tu.toFcid
                        if (fc != null) {
                            ul.add(fc)
                        }
                    }
                    value.addAll(ul)
                    tagMap[key.toString()] = value
                }
                tagSelector = SelectedTags(tagMap)
                // With no tag users the preview is cleared and hidden through showTagNames with an
                // empty list.
                if (tagUsers == null || tagUsers.isEmpty()) {
                    showTagNames(arrayListOf())
                    return
                }
                val uids = arrayListOf<String>()
                // Ids are collected on the main thread after observeOn, and showTagNames runs only
                // on completion, so it receives the full list.
                Observable.fromIterable(tagUsers).bindToLifecycle(this)
                    .filter { tu -> tu.toFcid != null }
                    .map({ tu ->
                        tu.toFcid
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<String?> {
                        override fun accept(id: String?) {
                            uids.add(id!!)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            Log.e("ReadRangeActivity", t.localizedMessage)
                        }
                    }, Action {
                        showTagNames(uids)
                    })
            }
            512 -> {
                chatMembers = data.getParcelableExtra("EXTRA_RESULT_CHAT_MEMBERS_MODEL")
                // An empty chat result returns early, keeping the previous group preview text.
                if (chatMembers!!.map.isEmpty()) return
                val m = chatMembers!!.map
                val userIds = arrayListOf<String>()
                // The size check runs before a room is added, so one room can push past eight: 5
                // names then 6 names give 11, then iteration stops; it also stops at the first key
                // with a null entry.
                m.keys.takeWhile { userIds.size <= 8 && m[it] != null }.forEach {
                    // Member names, not ids, are collected here and handed to showGroupNames.
                    userIds.addAll(m[it]?.names!!)
                }
                showGroupNames(userIds)
            }

            // Ids and names arrive as separate extras; either one may be missing, and only names
            // drive the preview.
            256 -> {
                data.getStringArrayListExtra("EXTRA_RESULT_LIST")?.let {
                    selectedContactIds = it
                }
                data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")?.let {
                    showContactNames(it)
                }
            }

        }
    }

    /**
     * take(6) comes before the empty-remark check, so fewer than six names may appear; each name
     * is appended with "、" and the completion handler passes that separator to
     * removeRedundantSymbol before setting visibility.
     */
    private fun showTagNames(userIds: ArrayList<String>) {
        selectedTagUserIds = userIds
        fromTagsName.text = ""
        Observable.fromIterable(userIds)
            .compose(bindToLifecycle())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .take(6)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val fcid = it
                // The DAO lookup runs in onNext, which observeOn has moved to the main thread.
                val friend = DbService.daoSession.friendDao.load(fcid)
                val name: String = friend?.remark ?: ""
                if (name.isEmpty()) return@subscribe
                fromTagsName.append("$name、")
            }, { t -> Log.e("ReadRangeActivity", t.message ?: "") }, {
                fromTagsName.removeRedundantSymbol("、")
                fromTagsName.visibility = if (selectedTagUserIds.isEmpty()) View.GONE else View.VISIBLE
            })
    }

    private fun showGroupNames(userIds: ArrayList<String>) {
        selectedGroupUserIds = userIds
        fromGroupName.text = ""
        getPointedFriendNames(userIds)
    }

    /**
     * Blank and repeated names are dropped before the first six are appended, so duplicates across
     * rooms show once.
     */
    private fun getPointedFriendNames(userIds: List<String>) {
        Observable.fromIterable(userIds)
            .compose(bindToLifecycle())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .filter { it.isNotEmpty() }
            .distinct()
            .take(6)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ n ->
                fromGroupName.append("$n、")
            }, { t -> Log.e("ReadRangeActivity", t.message ?: "") }, {
                fromGroupName.removeRedundantSymbol("、")
                fromGroupName.visibility = if (selectedGroupUserIds.isEmpty()) View.GONE else View.VISIBLE
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_file_read_range)
        initToolBar(toolbar)

        // Must run after setContentView because it writes to the layout's views, and before
        // bindClicks.
        restoreFromSync()

        bindClicks()
    }

    /**
     * Each picker's request code must match a branch in onActivityResult, or its result is
     * ignored.
     */
    private fun bindClicks() {
        com.jakewharton.rxbinding2.view.RxView.clicks(noLimitContainer)
            .compose(bindToLifecycle())
            .subscribe {
                noLimit = true
            }

        com.jakewharton.rxbinding2.view.RxView.clicks(readableContainer)
            .compose(bindToLifecycle())
            .subscribe {
                noLimit = false
            }

        com.jakewharton.rxbinding2.view.RxView.clicks(fromTags)
            .compose(bindToLifecycle())
            .subscribe {
                ARouter.getInstance()
                    .build("/finocontacts/tagsTypesActivity")
                    .withInt("START_TYPE", 2)
                    .withBoolean("TYPE_SECURITY_WALL_SELECTING", true)
                    .navigation(this, 768)
            }

        // The current contact ids are passed twice to selectForResult so the picker opens with the
        // present selection.
        com.jakewharton.rxbinding2.view.RxView.clicks(fromContacts)
            .compose(bindToLifecycle())
            .subscribe {
                // 选择联系人
                ARouter.getInstance()
                    .navigation(SelectorService::class.java)
                    .selectForResult(this@ReadRangeActivity, selectedContactIds, selectedContactIds, 256)
            }

        com.jakewharton.rxbinding2.view.RxView.clicks(fromGroup)
            .compose(bindToLifecycle())
            .subscribe {
                // The existing chatMembers is handed to ChatsActivity, so the chat picker starts
                // from the current choice.
                ChatsActivity.start(this@ReadRangeActivity, chatMembers, 512)
            }
    }

    /**
     * The fourth callback runs on subscribe and clears the old text before up to eight names are
     * appended.
     */
    private fun showContactNames(names: ArrayList<String>) {
        contactNames = names
        Observable.fromIterable(names)
            .compose(bindToLifecycle())
            .take(8)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                fromContactsName.append("$it、")
            }, { t -> Log.e("ReadRangeActivity", t.message ?: "") }, {
                fromContactsName.removeRedundantSymbol("、")
                fromContactsName.visibility =
                        if (contactNames.isEmpty()) View.GONE else View.VISIBLE
            }, {
                fromContactsName.text = ""
            })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true for every item, including ones this method does not handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.complete -> {
                // An unrestricted range is posted as a ReadRangeSync built from an empty id list.
                if (noLimit) {
                    RxBus.post(ReadRangeSync(arrayListOf()))
                } else {
                    // The set removes duplicates across sources: contact a, tag list [a,b] and
                    // room [b,c] give {a,b,c}.
                    val userIds = hashSetOf<String>().apply {
                        addAll(selectedContactIds)
                        tagSelector?.tags?.values?.forEach { list ->
                            addAll(list)
                        }
                        chatMembers?.map?.values?.forEach { selectedItems ->
                            addAll(selectedItems.ids)
                        }
                    }
                    val result = ReadRangeSync(ArrayList(userIds))
                    // Tag info is written only when tagSelector has a map; display_name comes from
                    // the preview text, so it holds at most six names.
                    tagSelector?.tags?.let { map ->
                        val tagUserIds = arrayListOf<String>().apply {
                            map.values.forEach {
                                addAll(it)
                            }
                        }
                        result.info?.tag?.tag_info = map
                        result.info?.tag?.userId = tagUserIds
                        result.info?.tag?.display_name = fromTagsName.text.toString()
                    }

                    val contactNames = arrayListOf<String>()
                    // A missing friend adds "", keeping names aligned by index with
                    // selectedContactIds, which restoreFromSync relies on.
                    val contacts = selectedContactIds.map { DbService.daoSession.friendDao.load(it) }
                    contacts.forEach { f ->
                        contactNames.add(if (f != null) f.remark else "")
                    }
                    result.info?.contact?.display_name = fromContactsName.text.toString()
                    // Writes the two-list layout, ids then names, that restoreFromSync reads back.
                    result.info?.contact?.contact_info = ArrayList(2)
                    result.info?.contact?.contact_info?.add(selectedContactIds)
                    result.info?.contact?.contact_info?.add(contactNames)

                    // group_info keeps ids per room, while userId is a flat list that may repeat
                    // an id present in several rooms.
                    val g = hashMapOf<String, ArrayList<String>>()
                    val senders = arrayListOf<String>()
                    chatMembers?.map?.forEach { (roomId, items) ->
                        g[roomId] = items.ids
                        senders.addAll(items.ids)
                    }

                    result.info?.group?.display_name = fromGroupName.text.toString()
                    result.info?.group?.group_info = g
                    result.info?.group?.userId = senders

                    RxBus.post(result)
                }
                // Finishes in both modes, right after posting the result.
                finish()
            }
        }
        return true
    }
}

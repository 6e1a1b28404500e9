/*
 * Screen that lists the room tags found on local contacts and collects chosen members for each
 * tag. Contacts load from the database on an IO thread, and each contact's room account-data keys
 * are grouped into a tag-to-friends map. That map is handed to the adapter when the load
 * completes. A room-tag listener on the session's data handler reloads the list whenever tags
 * change and is removed in onDestroy. Picked members come back through onActivityResult and are
 * stored per tag; pressing back returns them as SelectedTags when any exist.
 */
package com.syvonix.finochat.netdisk.tagselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.tagselector.adapter.TagAdapter
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.services.ServiceFactory
import java.util.concurrent.Callable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.listeners.MXEventListener

class TagsMiddleActivity : BaseActivity() {

    companion object {
    }

    /**
     * Resolved at construction, before onCreate, so a missing session throws as the activity is
     * created.
     */
    private val dataHandler = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.dataHandler

    private lateinit var mAdapter: TagAdapter

    /**
     * Maps tag name to selected member ids. It is seeded from EXTRA_TAG_CACHE in onCreate, passed
     * as the same instance to the adapter, and returned on back.
     */
    private var tagMembers: HashMap<String, ArrayList<String>> = hashMapOf()

    /**
     * Reads contacts from the local database; the stream runs it on the IO scheduler.
     */
    private object FriendsLoader : Callable<List<Friend>> {
        override fun call(): List<Friend> {
            return DbService.getLocalContacts()
        }
    }

    /**
     * Per-item results are ignored; grouping happens in doOnNext and is applied on completion.
     */
    private object FriendsConsumer : Consumer<List<Friend>> {
        override fun accept(t: List<Friend>?) {

        }
    }

    private object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    fun reloadTags() {
        // Each reload starts from a fresh map, so tags are rebuilt from scratch. The map is filled
        // on the IO thread and read on the main thread only after completion.
        val tags = hashMapOf<String, MutableList<Friend>>()
        Observable.fromCallable(FriendsLoader)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .doOnNext { friends ->
                    friends.forEach { friend ->
                        val room = dataHandler.getRoom(friend.roomId, false)
                        // Every account-data key of a known room counts as a tag, and contacts
                        // whose room isn't found are skipped. For example, friends A and B whose
                        // rooms both hold the key work give work -> [A, B].
                        room
                                ?.accountData
                                ?.keys
                                ?.forEach { tag ->
                                    tags[tag]
                                            ?.let {
                                                it += friend
                                            }
                                            ?: tags.put(tag, mutableListOf(friend))
                                }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        FriendsConsumer,
                        ErrorLogConsumer,
                        Action {
                            // Runs only on completion. On error, the failure is logged and the
                            // adapter keeps its previous tags.
                            mAdapter.loadTags(tags, tagMembers)
                        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            // Contacts picked for a tag
            256 -> {
                val tagName = data.getStringExtra("EXTRA_TAG_NAME")
                // The list extra must be present, or the !! throws.
                val extra = data.getStringArrayListExtra("EXTRA_RESULT_LIST")!!
                mAdapter.setTagState(tagName, extra.size)
                // Replaces any earlier selection for the same tag.
                tagMembers[tagName] = extra
            }
        }
    }

    override fun onBackPressed() {
        // With no selection, back behaves normally and no result is set.
        if (tagMembers.size == 0) {
            super.onBackPressed()
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_RESULT_LIST_MODEL", SelectedTags(tagMembers)))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_tags_middle_page)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        intent.getParcelableExtra<SelectedTags>("EXTRA_TAG_CACHE")
                ?.let { tags ->
                    tagMembers = tags.tags?:hashMapOf()
                }
        mAdapter = TagAdapter(this, tagMembers)
        findViewById<RecyclerView>(R.id.rvTags).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter
        }
        reloadTags()
        // Registered after the first load; every later room-tag event triggers a full reload.
        dataHandler.addListener(roomTagListener)
    }

    private val roomTagListener = object : MXEventListener() {
        override fun onRoomTagEvent(roomId: String?) {
            reloadTags()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener so the data handler stops calling back into a destroyed
        // activity.
        dataHandler.removeListener(roomTagListener)
    }
}

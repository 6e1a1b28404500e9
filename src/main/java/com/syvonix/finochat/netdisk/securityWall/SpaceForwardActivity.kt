/*
 * Lets the user pick contacts and group chats, then forwards a space file to the rooms behind
 * them. The selector screens return ids through onActivityResult, which fills contactsIds and
 * groupsList and writes up to six display names into two text views. The send menu item feeds
 * mRefreshSubject, which passes at most one event per two seconds. That event checks that
 * something is chosen, resolves each contact to its friend room, merges those rooms into
 * groupsList and hands the list to sendForward. groupsList is shared state: it preselects chats in
 * the group selector and is extended in place when sending.
 */
package com.syvonix.finochat.netdisk.securityWall

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.view.removeRedundantSymbol
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.room.select.chatselector.ChatSelector
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.jakewharton.rxbinding3.view.clicks
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
@Keep
@Route(path = "/finonetdisk/spaceForwardActivity")
class SpaceForwardActivity : BaseSpaceForwardActivity() {

    companion object {
        private const val TAG = "SpaceForwardActivity"

        // Request codes for the contact and group selectors
        private const val EXTRA_FOR_CONTACTS = 256
        private const val EXTRA_FOR_GROUPS = 257


        /**
         * Packs the file under the "file" extra, which onCreate reads back into file.
         */
        @JvmStatic
        fun start(context: Context, spaceFile: SpaceFile, isGroup: Boolean) = context.startActivity(
            Intent(
                context,
                SpaceForwardActivity::class.java
            ).putExtra("file", spaceFile).putExtra("isGroup", isGroup)
        )

    }

    /**
     * Send presses arrive here; throttleFirst keeps the first press in any two-second window and
     * drops the rest, so a double tap forwards only once.
     */
    private val mRefreshSubject = PublishSubject.create<Boolean>()

    /**
     * Runs at construction, before onCreate, so the subscription exists before the menu can emit;
     * it is disposed on DESTROY.
     */
    init {
        mRefreshSubject.throttleFirst(2, TimeUnit.SECONDS)
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe {
                clickSensButton()
            }

    }

    /**
     * Display names from the contact selector; they are used only for the summary text.
     */
    private var contactsName: ArrayList<String> = ArrayList()
    /**
     * Selected contact ids; each is mapped to a friend room when sending.
     */
    private var contactsIds: ArrayList<String> = ArrayList()
    /**
     * Selected room ids; replaced by the group selector result and extended in place by
     * sendForwardMulti.
     */
    private var groupsList: ArrayList<String> = ArrayList()

    /**
     * Overwrites any earlier text with the prefix, so calling it first clears names left from a
     * previous selection.
     */
    private fun addPrefix(view: TextView) {
        view.text = "已选择: "
        view.visibility = View.VISIBLE
    }

    private fun clickSensButton() {
        Log.e(TAG, "clickOnSend.")

        // Toasts only when both lists are empty; one contact or one group is enough to send.
        if ((contactsIds.isEmpty()) and (groupsList.isEmpty())) {
            Toast.makeText(this@SpaceForwardActivity, "请选择联系人或群", Toast.LENGTH_SHORT).show()
        } else {
            sendForwardMulti()
        }
    }

    private fun sendForwardMulti() {
        // Add the rooms of the selected contacts to the selected groups, then forward to all of them
        contactsIds.asSequence()
            .map {
                // Finds the friend row whose ToFcid equals the contact id; contacts without a row
                // become null and are dropped by filterNotNull.
                return@map DbService.getDaoSession().friendDao.queryBuilder().where(
                    FriendDao.Properties.ToFcid.eq(
                        it
                    )
                ).unique()
            }
            .filterNotNull()
            .filter {
                // Skips rooms already in groupsList, so a room picked both as a group and through
                // a contact is not added again.
                return@filter !groupsList.contains(it.roomId)
            }
            .toList()
            .forEach {
                groupsList.add(it.roomId)
            }
        // groupsList now holds the chosen groups plus the contacts' rooms, and it stays extended
        // after this call.
        sendForward(groupsList)


    }

    private fun setContactsName(contactsName: ArrayList<String>) {
        this.contactsName = contactsName

        // The fourth subscribe argument runs on subscribe, before any name arrives, so the prefix
        // replaces old text first. Names are then appended, each followed by 、, and
        // removeRedundantSymbol runs on completion. For example, [A, B] gives the prefix, then
        // "A、B、", then the cleanup.
        Observable.fromIterable(contactsName)
            .compose(bindToLifecycle())
            .take(6)
            .subscribe(
                {
                    findViewById<TextView>(R.id.sendToContactsList).append("$it、")
                },
                IgnoreErrorConsumer,
                Action {
                    findViewById<TextView>(R.id.sendToContactsList).removeRedundantSymbol("、")
                },
                Consumer {
                    addPrefix(findViewById(R.id.sendToContactsList))
                }
            )
    }

    private fun setGroupsList(groupsList: ArrayList<String>) {
        this.groupsList = groupsList

        // Room names are resolved on the io scheduler and appended on the main thread; addPrefix
        // runs on the subscribing thread before that work starts.
        Observable.fromIterable(groupsList)
            .compose(bindToLifecycle())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map {
                // A null current session throws inside map and ends the stream through
                // LogErrorConsumer.
                return@map RoomUtils
                    .getRoomDisplayName(
                        this@SpaceForwardActivity, ServiceFactory.getInstance().sessionManager.currentSession!!, mSession.dataHandler.getRoom(it)
                    )
            }
            .take(6)
            .filter(NonEmptyPredicate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    findViewById<TextView>(R.id.sendToGroupList).append("$it、")
                },
                LogErrorConsumer,
                Action {
                    findViewById<TextView>(R.id.sendToGroupList).removeRedundantSymbol("、")
                },
                Consumer {
                    addPrefix(findViewById(R.id.sendToGroupList))
                }
            )

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Cancelled results, or results without data, leave the previous selection unchanged.
            resultCode == RESULT_OK && data != null -> when (requestCode) {
                EXTRA_FOR_CONTACTS -> {
                    // A missing extra keeps the earlier value; names and ids arrive as separate
                    // lists.
                    data.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME")?.let {
                        setContactsName(it)
                    }
                    data.getStringArrayListExtra("EXTRA_RESULT_LIST")?.let {
                        contactsIds = it
                    }

                }
                EXTRA_FOR_GROUPS -> data.getStringArrayListExtra("EXTRA_RESULT_LIST")?.let {
                    setGroupsList(it)
                }
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activty_secure_wall)

        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        file = intent.getParcelableExtra("file")

        initSecurityWallFragment()

        // Throttling keeps a double tap from opening two selectors.
        findViewById<RelativeLayout>(R.id.sendToContacts).clicks()
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // Opens the contact selector seeded with the current contactsIds; its result comes
                // back under EXTRA_FOR_CONTACTS.
                ARouter
                    .getInstance()
                    .navigation(SelectorService::class.java)
                    .selectForResult(
                        this@SpaceForwardActivity,
                        contactsIds,
                        contactsIds,
                        EXTRA_FOR_CONTACTS,
                        false
                    )
            }

        findViewById<RelativeLayout>(R.id.sendToGroup).clicks()
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // Offers only group chats, with the current groupsList preselected; the result
                // comes back under EXTRA_FOR_GROUPS.
                ChatSelector.from(this)
                    .userId(mMyUserId)
                    .allowSearch(true)
                    .defaultSelectedChats(groupsList)
                    .onlyGroupChats(true)
                    .title("转发至群聊")
                    .build()
                    .startForResult(EXTRA_FOR_GROUPS)
            }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_complete, menu)
        val sendMenu = menu.findItem(R.id.complete)
        // The shared menu resource is retitled for this screen.
        sendMenu.setTitle("发送")
        return super.onCreateOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.complete) {
            // Goes through the subject rather than sending directly, so the two-second throttle
            // applies.
            mRefreshSubject.onNext(true)
        }
        return super.onOptionsItemSelected(item)
    }

}

/*
 * Shows a read-only chat transcript for a work order and, when a timestamp is given and the
 * transcript belongs to another staff member, offers a button to chat with that person directly.
 * onCreate reads the intent extras lazily, sets up an adapter that splits messages by whether the
 * current user sent them, and fills it from orderApi.chatHistory. The chat button tries a cached
 * room id, then the local friend table, then sends a friend request and polls until the new room
 * can be entered. Every subscription is bound to the activity lifecycle.
 */
package com.syvonix.finocustomerservice.record

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.contact.SendInvitation
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.ContactsCache
import com.syvonix.finochat.repository.matrix.canEnter
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SpaceItemDecoration
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.ChatHistory
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.dip
import java.util.concurrent.TimeUnit

@Route(path = "/finocustomerservice/chatHistoryActivity")
class ChatHistoryActivity : BaseActivity() {

    /**
     * Extras are read on first access, after the intent exists; getWorkOrderNo returns a non-null
     * String, so the intent must carry orderId.
     */
    private val workOrderNoLazy = lazy { intent.getStringExtra("orderId") }
    private val timestampLazy = lazy { intent.getStringExtra("timestamp") }
    private val staffIdLazy = lazy { intent.getStringExtra("staffId") }
    private val roomIdLazy = lazy { intent.getStringExtra("roomId") }

    private fun getWorkOrderNo(): String {
        return workOrderNoLazy.value
    }

    private fun getTimestamp(): String? {
        return timestampLazy.value
    }

    private fun getStaffId(): String? {
        return staffIdLazy.value
    }

    private fun getRoomId(): String? {
        return roomIdLazy.value
    }

    /**
     * Timestamp presence gates both the chat button and the hint row.
     */
    private fun hasTimestamp(): Boolean {
        return getTimestamp() != null
    }

    /**
     * Needs a non-empty staff id that differs from the session user; with no session, myUserId is
     * null, so any non-empty id counts as another staff member.
     */
    private fun isOtherStaff(): Boolean {
        return getStaffId().isNullOrEmpty().not() &&
                getStaffId() != ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
    }

    private fun sendFriendRequestOrOpen() {
        // ContactsCache maps a staff id to a room id and is filled by addFriendAndWaitForRoom.
        val roomId = ContactsCache.get(getStaffId())

        if (roomId.isNullOrBlank().not()) {
            openRoom(roomId!!)
        } else {
            // The friend row is loaded off the main thread; if it is missing, fromCallable returns
            // null, which RxJava 2 reports as an error, so control falls through to
            // addFriendAndWaitForRoom.
            onDestroyDisposer += Observable.fromCallable { DbService.daoSession.friendDao.load(getStaffId()) }
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    openRoom(it.roomId)
                }, {
                    addFriendAndWaitForRoom()
                })
        }
    }

    private fun openRoom(roomId: String) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoroom/roomActivity")
            .apply {
                withString("roomId", roomId)
                // The cast picks the String overload so callId is explicitly passed as null.
                withString("callId", null as String?)

                // CLEAR_TOP reuses a room screen already on the back stack and drops the screens
                // above it.
                withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            .navigation(this)
    }

    private fun addFriendAndWaitForRoom() {
        val sendInvitation = SendInvitation(
            ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
            // The chat button shows only for another staff member's non-empty id.
            getStaffId()!!,
            ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.accessToken,
            ""
        )

        onDestroyDisposer += RetrofitUtil.apiService().addFriend(sendInvitation)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .throttleFirst(5, TimeUnit.SECONDS)
            .asyncIO()
            .subscribe({
                // Caching the room id lets later taps open the room straight from the cache.
                ContactsCache.put(getStaffId(), it.roomId)

                val roomId = it.roomId

                // Declared before assignment so the callbacks below can dispose their own
                // subscription.
                var subscribe: Disposable? = null

                // Poll until the new room is available locally, then open it
                subscribe = Observable.interval(100L, TimeUnit.MILLISECONDS)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .filter {
                        // Passes only when session, data handler and store all exist and the room
                        // can be entered; for example, a room that becomes ready after 1.2 s
                        // passes on about the twelfth 100 ms tick.
                        ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(roomId).canEnter()
                    }
                    .asyncIO()
                    .subscribe({
                        // Disposing on the first match stops the polling, so the room opens once.
                        subscribe?.dispose()
                        openRoom(roomId)
                    }, {
                        subscribe?.dispose()
                    })
            }, {
                Log.e("ChatHistoryActivity", "addFriend", it)
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat_history)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val recyclerview = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(recyclerview.context)
        recyclerview.addItemDecoration(SpaceItemDecoration(recyclerview.context.dip(12)))
        // Two item types with complementary predicates, so each message matches exactly one:
        // incoming if someone else sent it, outgoing if the session user did.
        val adapter = BaseAdapter<ChatHistory>()
        adapter.item(
            com.syvonix.finocustomerservice.record.ChatBubbleFactory.createIncomingBubble(R.layout.fc_item_msg_text),
            { TextMessageViewHolder(it) },
            { holder, data, _ ->
                holder.bind(data)
            },
            type = { it.sender != ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId })
        adapter.item(
            com.syvonix.finocustomerservice.record.ChatBubbleFactory.createOutgoingBubble(R.layout.fc_item_msg_text),
            { TextMessageViewHolder(it) },
            { holder, data, _ ->
                holder.bind(data)
            },
            type = { it.sender == ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId })
        recyclerview.adapter = adapter

        // Shown only for a transcript with a timestamp that belongs to another staff member.
        findViewById<Button>(R.id.bt_chat).visibility = if (hasTimestamp() && isOtherStaff()) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_hint).visibility = if (hasTimestamp()) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.bt_chat).setOnClickListener {
            sendFriendRequestOrOpen()
        }

        // Timestamp and room id may be null and are passed through unchanged.
        onDestroyDisposer += orderApi
            .chatHistory(getWorkOrderNo(), getTimestamp(), getRoomId())
            .asyncIO()
            .bindToLifecycle(this)
            .subscribe({
                // The loaded history replaces the adapter's data.
                adapter.setData(it)
            }, {
                Log.e("ChatHistoryActivity", "chatHistory", it)
            })
    }

}

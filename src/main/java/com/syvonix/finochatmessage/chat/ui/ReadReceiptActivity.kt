/*
 * Shows who has and has not read one message in a room, as two swipeable tabs. start puts the
 * room, event and sender ids into the intent, and onCreate reads them back. onCreate then pulls
 * the event's receipts from the current session's store and builds the unread set from the room's
 * joined members, leaving out me, the sender, bots and anyone with a receipt. Both lists go to
 * ReceiptPagerAdapter, which builds each page on demand as either a list of rows or an empty
 * placeholder. roomState is shared by onCreate and the adapter's row binding, which uses it for
 * display names.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.UserKt.isBot
import com.syvonix.finochat.repository.matrix.UserKt.isMe
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R

import kotlinx.android.synthetic.main.activity_read_receipt.*
import kotlinx.android.synthetic.main.item_read_receipt.view.*

import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.rest.model.ReceiptData

class ReadReceiptActivity : BaseActivity() {

    companion object {
        /**
         * The three extras are read back by key in onCreate, so these key strings must stay
         * identical there.
         */
        fun start(context: Context, roomId: String, eventId: String, senderId: String) {
            context.startActivity(
                Intent(context, ReadReceiptActivity::class.java)
                    .putExtra("EXTRA_ROOM_ID", roomId)
                    .putExtra("EXTRA_SENDER_ID", senderId)
                    .putExtra("EXTRA_EVENT_ID", eventId)
            )
        }
    }

    /**
     * Set once in onCreate; the adapter reads it later to resolve display names, and a null state
     * gives blank names.
     */
    private var roomState: RoomState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_receipt)
        setSupportActionBar(toolbar)
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }

        val roomId = intent.getStringExtra("EXTRA_ROOM_ID")
        val eventId = intent.getStringExtra("EXTRA_EVENT_ID")
        val senderId = intent.getStringExtra("EXTRA_SENDER_ID")
        roomState = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomId)?.state
        // This timestamp is only for the unread placeholder rows, and it is never shown because
        // the date view is hidden on page 0.
        val eventTs = System.currentTimeMillis()
        val readList = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store.getEventReceipts(
            roomId,
            eventId,
            false,
            true
        ).filter {
            // Receipts from the message sender and from bots are dropped, so neither is counted as
            // a reader.
            it.userId != senderId && !isBot(it.userId)
        }
        val readUsers = readList.map { it.userId }
        // Joined members other than me, the sender and bots who have no read receipt yet
        val users = roomState!!.members.filter {
            val isJoinMember = it.membership == "join"
            val isMe = isMe(it.userId)
            val isSender = it.userId == senderId
            val isBot = isBot(it.userId)
            val isRead = readUsers.contains(it.userId)
            isJoinMember && !isMe && !isSender && !isBot && !isRead
        }.map {
            ReceiptData(it.userId, eventId, eventTs)
        }

        tab.setupWithViewPager(view_pager)
        view_pager.adapter = ReceiptPagerAdapter(readList, users)
        // With nobody left unread, the pager jumps to the read tab at index 1 so the screen does
        // not open on an empty page.
        if (users.isEmpty()) {
            view_pager.setCurrentItem(1, true)
        }
    }

    inner class ReceiptPagerAdapter(private val read: List<ReceiptData>, private val unRead: List<ReceiptData>) :
        PagerAdapter() {
        /**
         * instantiateItem returns the page view itself as its key, so checking that the view and
         * the key are the same object is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        override fun getCount() = 2

        /**
         * Page 0 is the unread tab and page 1 the read tab; the title is a label followed by the
         * list size in parentheses, e.g. 3 unread members give the label then "(3)".
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return StringBuilder().apply {
                if (position == 0) {
                    append("未读(")
                    append(unRead.size)
                } else {
                    append("已读(")
                    append(read.size)
                }
                append(')')
            }.toString()
        }

        /**
         * Each call builds a fresh view for the page; nothing is cached between calls.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val list = when (position) {
                0 -> unRead
                else -> read
            }
            val view = if (list.isNotEmpty()) {
                RecyclerView(container.context).apply {
                    layoutManager = LinearLayoutManager(context)
                    addItemDecoration(context.dividerItemDecoration())
                    val adapter = BaseAdapter<ReceiptData>().apply {
                        item(R.layout.item_read_receipt, { holder, item, _ ->
                            ImageLoaders.userAvatarLoader()
                                .loadByUserId(holder.itemView.avatar.context, item.userId, holder.itemView.avatar)
                            holder.itemView.username.text = roomState?.getMemberName(item.userId)
                            // Only real receipts on page 1 show a date; rows on page 0 carry the
                            // timestamp made in onCreate.
                            holder.itemView.date.visibility =
                                when (position) {
                                    1 -> View.VISIBLE
                                    else -> View.GONE
                                }
                            holder.itemView.date.text = formatDate(
                                item.originServerTs,
                                showYesterday = true,
                                showTime = true
                            )
                        }, onClick = { _, item, _ ->
                            ARouter.getInstance().navigation(IFriendInfoManager::class.java).toActivity(context, item.userId)
                        })
                    }
                    adapter.setData(list)
                    this.adapter = adapter
                }
            } else {
                // The empty-page text states the opposite of the tab: an empty unread page says
                // all members have read, and an empty read page says all are unread.
                emptyLayout(
                    container.context,
                    R.drawable.sdk_blank_ic_unread,
                    "全部成员" + if (position == 0) "已读" else "未读"
                )
            }
            // The view must be added to the container here, and destroyItem later removes this
            // same object.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

}

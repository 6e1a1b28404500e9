package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.relationship.tags.views.FriendRemarkActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.matrix.isMe

/**
 * A person's profile (/finocontacts/friendInfo): avatar and name; a friend gets "send message" (the
 * direct room) and the remark and tags row, anyone else "add friend" (a friend request). The menu
 * (forward the card, complain, delete) comes from BaseFriendInfoActivity.
 */
@Route(path = "/finocontacts/friendInfo")
class FriendInfoActivityNew : BaseFriendInfoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_friend_info)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        initAvatar()
        findViewById<TextView>(R.id.user_id).text = mUserId
    }

    override fun onResume() {
        super.onResume()
        bindDisplayName(findViewById(R.id.name))
        val friend = DbService.getDaoSession().friendDao.load(mUserId)
        val sendMessage = findViewById<TextView>(R.id.send_message)
        val remarkRow = findViewById<TextView>(R.id.remark)
        remarkRow.isEnabled = friend != null
        remarkRow.setOnClickListener { FriendRemarkActivity.start(this, mUserId, mPeopleName) }
        when {
            isMe(mUserId) -> sendMessage.isEnabled = false
            friend != null -> {
                sendMessage.setText(R.string.finocontacts_send_message)
                sendMessage.isEnabled = true
                sendMessage.setOnClickListener {
                    ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", friend.roomId).navigation(this)
                }
            }
            else -> {
                sendMessage.setText(R.string.finocontacts_add_friend)
                sendMessage.setOnClickListener {
                    sendMessage.isEnabled = false
                    sendInvitation()
                }
            }
        }
    }

    /** false once the request went out (the button stays off), true when it failed and may be sent again. */
    override fun showInviteLoading(loading: Boolean) {
        val sendMessage = findViewById<TextView>(R.id.send_message)
        sendMessage.isEnabled = loading
        if (!loading) sendMessage.setText(R.string.have_been_invited_as_friend)
    }
}

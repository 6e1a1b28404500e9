package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.repository.DbService

/**
 * A bot's profile (/finocontacts/botInfoActivity): avatar and name; a bot already added opens its
 * room, another is added with a friend request carrying the bot's app id. Deleting comes from
 * BaseInfoActivity's menu.
 */
@Route(path = "/finocontacts/botInfoActivity")
class BotInfoActivity : BaseInfoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_friend_info)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        loadAvatar()
        findViewById<TextView>(R.id.user_id).text = userId
        findViewById<TextView>(R.id.remark).isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        showDisplayName(findViewById(R.id.name))
        val friend = DbService.getDaoSession().friendDao.load(userId)
        val sendMessage = findViewById<TextView>(R.id.send_message)
        if (friend != null) {
            sendMessage.setText(R.string.finocontacts_send_message)
            sendMessage.setOnClickListener {
                ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", friend.roomId).navigation(this)
            }
        } else {
            sendMessage.setText(R.string.finocontacts_add_friend)
            sendMessage.setOnClickListener {
                sendMessage.isEnabled = false
                sendInvitation()
            }
        }
    }

    /** false once the request went out, true when it failed and may be sent again. */
    override fun setInvitationPending(invitationPending: Boolean) {
        val sendMessage = findViewById<TextView>(R.id.send_message)
        sendMessage.isEnabled = invitationPending
        if (!invitationPending) sendMessage.setText(R.string.have_been_invited_as_friend)
    }
}

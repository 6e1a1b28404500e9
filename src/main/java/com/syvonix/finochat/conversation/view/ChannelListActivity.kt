package com.syvonix.finochat.conversation.view

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.conversation.R
import com.syvonix.finochat.modules.base.BaseActivity

/** Hosts the channel list: joined channels and the public ones not yet joined. */
@Route(path = "/finoconversation/channelListActivity")
class ChannelListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_channel_list)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.flChannelList, ChannelListFragment()).commit()
        }
    }
}

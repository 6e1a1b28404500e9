package com.syvonix.finochatmessage.create.ui

import android.os.Bundle
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R

/** What a secure group is: the text the "了解更多。" links of the creation screens open. */
class AboutSecureRoomActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_about_secure_room)
        initToolBar(findViewById(R.id.toolbar), SecurityWallReplace.replace(getString(R.string.fc_about_secure_room)))
        findViewById<TextView>(R.id.tvContent).text = SecurityWallReplace.replace(getString(R.string.fc_about_secure_room_content))
    }
}

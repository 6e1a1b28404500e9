package com.syvonix.finochat.mine.view

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.components.content.getAppName
import com.syvonix.finochat.components.content.getAppVersion
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.router.RouterMap

/** The settings' "about us": the app's name and version. */
@Route(path = RouterMap.ABOUT_US_ACTIVITY)
class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_about_us)
        initToolBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.appName).text = getAppName()
        findViewById<TextView>(R.id.appVersion).text = getString(R.string.finomine_version, getAppVersion())
    }
}

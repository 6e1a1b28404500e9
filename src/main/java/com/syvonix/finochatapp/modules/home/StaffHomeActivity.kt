package com.syvonix.finochatapp.modules.home

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochatapp.R

/**
 * The home screen SplashActivity opens: conversations, contacts, work (when the options'
 * settings.isWorkTab allow it), discover (customer service's staff) and "mine".
 */
class StaffHomeActivity : HomeActivity() {

    override val layoutId: Int = R.layout.activity_staff_home

    override fun fragments(tabs: ViewGroup): List<Fragment> {
        val client = FinoChatClient.getInstance()
        val ui = client.chatUIManager()
        val work = client.options.settings.isWorkTab
        if (!work) {
            tabs.removeView(tabs.findViewById(R.id.tab_work))
        }
        // Customer service's (swan) staff discover its feed.
        val swan = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan
        if (!swan) {
            tabs.removeView(tabs.findViewById(R.id.tab_discover))
        }
        return listOfNotNull(
            tab { ui.conversationFragment() },
            tab { ui.contactFragment() },
            if (work) tab { ui.workFragment() } else null,
            if (swan) tab { ui.discoverFragment() } else null,
            tab { ui.mineFragment() }
        )
    }
}

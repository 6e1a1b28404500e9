package com.syvonix.finochatapp.modules.home

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.repository.Preferences
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochatapp.R
import com.syvonix.finochatapp.views.FishPopupWindow
import com.syvonix.finocustomerserviceapi.CustomerService

/**
 * The home screen SplashActivity opens: conversations, contacts, work (when the options'
 * settings.isWorkTab allow it), discover (customer service's staff) and "mine" (customer
 * service's own page for its staff). Customer service's staff also get the quick-publish button.
 */
class StaffHomeActivity : HomeActivity() {

    override val layoutId: Int = R.layout.activity_staff_home

    /** Customer service's (swan) staff. */
    private val swan get() = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan

    override fun fragments(tabs: ViewGroup): List<Fragment> {
        val client = FinoChatClient.getInstance()
        val ui = client.chatUIManager()
        val work = client.options.settings.isWorkTab
        if (!work) {
            tabs.removeView(tabs.findViewById(R.id.tab_work))
        }
        // Customer service's (swan) staff discover its feed and have its own "mine" page.
        if (!swan) {
            tabs.removeView(tabs.findViewById(R.id.tab_discover))
        }
        return listOfNotNull(
            ui.conversationFragment(),
            ui.contactFragment(),
            if (work) ui.workFragment() else null,
            if (swan) ui.discoverFragment() else null,
            if (swan) ARouter.getInstance().navigation(CustomerService::class.java).employeeFragment() else ui.mineFragment()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!swan) return
        val fish = findViewById<View>(R.id.iv_fish)
        fish.visibility = View.VISIBLE
        // The popup reads the employee record customer service's "mine" page caches.
        fish.setOnClickListener {
            if (Preferences.getEmployee().isNotEmpty()) {
                val root = findViewById<ViewGroup>(android.R.id.content)
                FishPopupWindow(this, root).showAtLocation(root, Gravity.BOTTOM, 0, 0)
            }
        }
    }
}

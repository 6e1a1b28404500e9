package com.syvonix.finochatapp.modules.home

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.IncomingPhoneCallNoticeManager
import com.syvonix.finochatapp.R
import com.syvonix.finochatapp.views.TabItemView

/**
 * The tabbed home screen: one TabItemView in ll_tabs for each page of vp_home. The retail home has
 * the news page, the conversations, the trade page and "mine".
 */
open class HomeActivity : BaseActivity() {

    protected open val layoutId: Int = R.layout.activity_home

    /** The pages, one for each tab view of the layout that is still in ll_tabs, in order. */
    protected open fun fragments(tabs: ViewGroup): List<Fragment> {
        val ui = FinoChatClient.getInstance().chatUIManager()
        return listOf(HomeFragment(), ui.conversationFragment(), TradeFragment(), ui.mineFragment())
    }

    /**
     * Names the staff member (adviser, hotline) a customer's incoming call is from, while the
     * retail home is open and the setting's switch is on.
     */
    private var callNotice: IncomingPhoneCallNoticeManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        val options = ServiceFactory.getInstance().options
        if (options.appType == AppType.RETAIL.value && options.appConfig.setting.isRecognizeInComingCall) {
            callNotice = IncomingPhoneCallNoticeManager(applicationContext)
        }
        val tabs = findViewById<ViewGroup>(R.id.ll_tabs)
        val pager = findViewById<ViewPager>(R.id.vp_home)
        val pages = fragments(tabs)
        pager.offscreenPageLimit = pages.size
        pager.adapter = TabFragmentAdapter(supportFragmentManager, pages.toTypedArray())
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                for (i in 0 until tabs.childCount) {
                    (tabs.getChildAt(i) as TabItemView).isItemSelected = i == position
                }
            }
        })
        for (i in 0 until tabs.childCount) {
            tabs.getChildAt(i).setOnClickListener { pager.currentItem = i }
        }
    }

    override fun onDestroy() {
        callNotice?.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The home menu's QR scan comes back here.
        FinoChatClient.getInstance().chatUIManager().handleQrCodeScanResult(this, requestCode, resultCode, data)
    }
}

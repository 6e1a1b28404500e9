/*
 * Shows one adviser's space as four pages in a non-swipeable ViewPager, switched with a bottom
 * navigation bar, with the user id and base URL read from intent extras. The nested adapter builds
 * each page's fragment from a factory lambda: web views for three pages, and a file-space fragment
 * obtained through ARouter. Two listeners keep the bar and pager in step. A page change checks the
 * matching menu item and updates the title, and a bar selection moves the pager without animation.
 */
package com.syvonix.finochat.finocontacts.contact.adviser

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.view.disableShiftMode
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.SpaceFileRefreshEvent
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.ServiceFactory
import kotlinx.android.synthetic.main.fc_adviser_space.*

@Route(path = "/finocontacts/adviserSpaceActivity")
class AdviserSpaceActivity : BaseActivity() {
    class AdviserPagerAdapter(
        val userId: String,
        baseUrl: String,
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {

        // Drop a trailing slash so the page paths can be appended directly.
        private val baseUrl: String =
            if (baseUrl.endsWith("/")) baseUrl.substringBeforeLast("/") else baseUrl

        /**
         * For example, a base of "host/" is trimmed to "host", giving
         * "host/h5/investor/tweets.html#/" followed by the user id.
         */
        private val tweetsUrl = "${this.baseUrl}/h5/investor/tweets.html#/$userId"
        private val circleUrl = "${this.baseUrl}/h5/investor/circle.html?user=$userId#/"
        private val combineUrl = "${this.baseUrl}/h5/investor/combine.html?user=$userId#/"

        private val chatUIManager = FinoChatClient.getInstance().chatUIManager()

        private val fragmentFactories = listOf<() -> Fragment>(
            { chatUIManager.webViewFragment(tweetsUrl) },
            {
                // This needs a logged-in session, because the `!!` throws if there is no current
                // session.
                val currentUserId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                // Viewing your own space opens the tabbed file space, while any other user gets
                // their public space.
                if (userId == currentUserId) {
                    ARouter.getInstance().build("/finonetdisk/tabFileSpaceFragment").navigation() as Fragment
                } else {
                    ARouter.getInstance().build("/finonetdisk/fileSpaceFragment")
                        .withString("type", SpaceType.Public.name)
                        .withString("userId", userId)
                        .navigation() as Fragment
                }
            },
            { chatUIManager.webViewFragment(circleUrl) },
            { chatUIManager.webViewFragment(combineUrl) }
        )

        /**
         * Titles are indexed like `fragmentFactories`, so the two lists must keep the same order
         * and length.
         */
        private val pageTitles = listOf("投顾空间", "文件空间", "圈子", "组合")

        override fun getCount(): Int = fragmentFactories.size

        override fun getItem(position: Int): Fragment {
            // Each call builds a new fragment, and FragmentPagerAdapter calls this only when it
            // has no fragment for that position yet.
            return fragmentFactories[position].invoke()
        }

        override fun getPageTitle(position: Int) = pageTitles[position]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fc_adviser_space)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewPager.adapter = AdviserPagerAdapter(userId, baseUrl, supportFragmentManager)
        // With four pages, a limit of 3 keeps every page alive once created.
        viewPager.offscreenPageLimit = 3
        viewPager.scrollable = false
        title = viewPager.adapter!!.getPageTitle(0)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                bottomNav.run {
                    // Menu items must be in the same order as the pages for this index to match.
                    menu.getItem(position).isChecked = true
                }
                title = viewPager.adapter!!.getPageTitle(position)
            }
        })

        bottomNav.disableShiftMode()
        bottomNav.setOnNavigationItemSelectedListener {
            // The order of this id list maps each menu item to its page index.
            viewPager.setCurrentItem(listOf(
                R.id.feed, R.id.file, R.id.circle, R.id.group).indexOf(it.itemId), false)
            // 跳到文档页面的时候通知刷新
            if (viewPager.currentItem == 1) {
                SpaceFileRefreshEvent(SpaceType.Private).post()
            }
            // Returning true shows the tapped item as selected.
            true
        }
    }

    // Both extras must be present before `onCreate` builds the adapter, which takes them as
    // non-null Strings.
    private val userId by lazy { intent.getStringExtra("userId") }

    private val baseUrl by lazy { intent.getStringExtra("baseUrl") }

    companion object
}

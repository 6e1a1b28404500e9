package com.syvonix.finochat.netdisk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.services.ServiceFactory

/**
 * The user's own file space as the adviser space shows it (route /finonetdisk/tabFileSpaceFragment):
 * a tab of their private files and a tab of their public space.
 */
@Route(path = "/finonetdisk/tabFileSpaceFragment")
class TabFileSpaceFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fc_fragment_tab_file_space, container, false)
        val myUserId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        val pages = listOf(
            getString(R.string.fc_space_private) to "/finonetdisk/privateFileSpaceFragment",
            getString(R.string.fc_space_public) to "/finonetdisk/fileSpaceFragment"
        )
        val pager = view.findViewById<ViewPager>(R.id.vp_file_space)
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size

            override fun getItem(position: Int) = ARouter.getInstance().build(pages[position].second)
                .with(if (position == 0) FileSpaceFragment.args(SpaceType.Private) else FileSpaceFragment.args(SpaceType.Public, myUserId))
                .navigation() as Fragment

            override fun getPageTitle(position: Int) = pages[position].first
        }
        view.findViewById<TabLayout>(R.id.tl_file_space).setupWithViewPager(pager)
        return view
    }
}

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
import com.syvonix.finochat.modules.common.FragmentContainerActivity

/**
 * The net disk screen (route /finonetdisk/space): a tab of the user's own files, in the private
 * space fragment that the chat UI manager's startPrivateNetDisk opens as well, and beside it a tab
 * of her rooms (GroupFilesFragment), each opening that room's files.
 */
@Route(path = "/finonetdisk/space")
class FileSpaceActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra(EXTRA_FRAGMENT_ROUTER, "/finonetdisk/privateFileSpaceFragment")
        if (!intent.hasExtra(EXTRA_TITLE)) intent.putExtra(EXTRA_TITLE, getString(R.string.fc_my_files))
        super.onCreate(savedInstanceState)
    }

    override fun onCreateFragment(savedInstanceState: Bundle?, args: Bundle?): Fragment {
        return TabsFragment().apply { arguments = args ?: FileSpaceFragment.args(SpaceType.Private) }
    }

    /** The screen's tabs; its arguments go to the private space. */
    class TabsFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.fc_fragment_tab_file_space, container, false)
            val pager = view.findViewById<ViewPager>(R.id.vp_file_space)
            pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = 2

                override fun getItem(position: Int) = if (position == 0) {
                    ARouter.getInstance().build("/finonetdisk/privateFileSpaceFragment").with(arguments).navigation() as Fragment
                } else {
                    GroupFilesFragment()
                }

                override fun getPageTitle(position: Int): String =
                    getString(if (position == 0) R.string.fc_space_private else R.string.fc_space_groups)
            }
            view.findViewById<TabLayout>(R.id.tl_file_space).setupWithViewPager(pager)
            return view
        }
    }
}

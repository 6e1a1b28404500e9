/*
 * Shows a shared disk screen with a tab for each file group, a search fragment laid over the tabs,
 * and toolbar actions for uploading and for the upload task list. Groups come from
 * SharedDiskViewModel. Each emission puts an all-groups entry in front for the tabs and keeps the
 * plain list for the upload screens. The intent extras are copied into every page and into the
 * search fragment. A TaskCountListener is registered with the UploadTaskCounter singleton in
 * onCreate and removed in onDestroy, and it keeps the task menu item and its badge in step with
 * the upload count.
 */
package com.syvonix.finochat.netdisk.shareddisk

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.syvonix.finochat.model.space.SharedDiskGroup
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.shareddisk.upload.TaskCountListener
import com.syvonix.finochat.netdisk.shareddisk.upload.UploadTaskCounter
import com.syvonix.finochat.netdisk.shareddisk.viewmodel.SharedDiskViewModel
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.BadgeActionProvider
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_shared_disk.*
import org.jetbrains.anko.startActivity

/**
 * Registers the screen with ARouter so it can be opened by this path instead of by class.
 */
@Route(path = "/finonetdisk/sharedDisk")
class SharedDiskActivity : BaseActivity() {
    private val viewModel: SharedDiskViewModel by lazy {
        ViewModelProviders.of(this).get(SharedDiskViewModel::class.java)
    }
    /**
     * Holds the groups without the all-groups entry, and this list is what the upload screens
     * receive.
     */
    private var groups: List<SharedDiskGroup> = listOf()

    private var uploadTaskItem:MenuItem? =null
    private var uploadItem:MenuItem? =null
    private var badgeProvider:BadgeActionProvider? =null
    private lateinit var taskCountListener: TaskCountListener
    /**
     * Read lazily from the launching intent with false as the default, like the two extras below,
     * and forwarded to every page and to the search fragment.
     */
    private val sharedDiskPermission by lazy { intent.getBooleanExtra("sharedDiskPermission",false ) }
    private val hasCustomer by lazy { intent.getBooleanExtra("hasCustomer",false) }
    private val roomId by lazy { intent.getStringExtra("roomId") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shared_disk)
        initToolBar(tb_shared_disk)

        val adapter = SharedDiskPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        viewModel.loadGroups(0, 10000)
        viewModel.groups.observe {
            // The first tab shows all groups
            val group = mutableListOf(SharedDiskGroup("", "全部"))
            group.addAll(it)
            adapter.groups = group
            groups = it
        }

        table.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) = Unit

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

            // Hide the edge shader once one of the last two tabs is selected
            override fun onTabSelected(p0: TabLayout.Tab) {
                // With All plus four groups the size is 5, so positions 0 to 2 show the shader and
                // positions 3 and 4 hide it.
                if (p0.position < (adapter.groups.size - 2)) {
                    iv_shader.visibility = View.VISIBLE
                } else {
                    iv_shader.visibility = View.GONE
                }
            }

        })

        ll_search.setOnClickListener {
            ll_content.visibility = View.GONE
            fl_search.visibility = View.VISIBLE

            // The tag lets a second tap show the fragment already added instead of adding another
            // one.
            var fragment = supportFragmentManager.findFragmentByTag(SharedDiskSearchFragment::class.java.simpleName)
            if (fragment == null) {
                val transaction = supportFragmentManager.beginTransaction()
                fragment = SharedDiskSearchFragment()
                val bundle = Bundle()
                bundle.putBoolean("sharedDiskPermission", sharedDiskPermission)
                bundle.putString("roomId",roomId)
                bundle.putBoolean("hasCustomer",hasCustomer)

                fragment.arguments =bundle
                transaction.add(R.id.fl_search, fragment, SharedDiskSearchFragment::class.java.simpleName)
                // Being on the back stack lets Back remove the search fragment, and onBackPressed
                // expects it to be the only entry.
                transaction.addToBackStack(null)
                transaction.commit()
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.show(fragment)
                transaction.commit()
            }
        }
        taskCountListener = object : TaskCountListener {
            override fun onCountChanged(countTask: Int) {
                Log.e("SharedDiskActivity", "onUploadChangeListener $countTask")
                // Switches to the UI thread so the menu and badge change there, whatever thread
                // reports the count.
                runOnUiThread {

                    // Looked up from the toolbar menu each time, and null until the options menu
                    // exists.
                    val uploadTaskItem= tb_shared_disk.menu.findItem(R.id.menu_upload_task)
                    uploadTaskItem?.isVisible = countTask > 0
                    badgeProvider?.setBadge(countTask)
                    badgeProvider?.setIcon(R.drawable.turkey_shareddisk_nav_ico_list)
                }

            }
        }
        // Must follow the assignment above, because onDestroy removes this same instance.
        UploadTaskCounter.instance.setListener(taskCountListener)
    }

    override fun onDestroy() {
        UploadTaskCounter.instance.removeListener(taskCountListener)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // One entry means the search fragment is on top, so the list content is restored before
        // super pops it.
        if (supportFragmentManager.backStackEntryCount == 1) {
            ll_content.visibility = View.VISIBLE
            fl_search.visibility = View.GONE
        }
        super.onBackPressed()
    }
    inner class SharedDiskPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * The setter redraws the tabs each time the observer in onCreate supplies a new list.
         */
        var groups: List<SharedDiskGroup> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getPageTitle(position: Int): CharSequence? {
            return groups[position].name
        }

        override fun getItem(position: Int): Fragment {
            // FragmentPagerAdapter calls this only for a position that has no fragment yet, and
            // each new page is bound to its own group.
            val fragment = SharedDiskFragment()
            val bundle = Bundle()
            bundle.putParcelable("EXTRA_FILE_GROUP", groups[position])
            bundle.putBoolean("sharedDiskPermission", sharedDiskPermission)
            bundle.putString("roomId",roomId)
            bundle.putBoolean("hasCustomer",hasCustomer)
            fragment.arguments = bundle

            return fragment
        }

        override fun getCount(): Int = groups.size

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.fc_menu_share_disk, menu)
        uploadItem= menu?.findItem(R.id.menu_upload)
        uploadTaskItem= menu?.findItem(R.id.menu_upload_task)
        // The safe cast leaves badgeProvider null if the provider is not a BadgeActionProvider,
        // and then the badge gets no click handler and no updates.
        badgeProvider=MenuItemCompat.getActionProvider(uploadTaskItem) as? BadgeActionProvider

        badgeProvider?.setOnClick {
           startActivity<UploadListActivity>("EXTRA_FILE_GROUPS" to groups)
        }
        // Sets the starting visibility from the counter, and later changes arrive through
        // taskCountListener.
        uploadTaskItem?.isVisible =UploadTaskCounter.instance.goingTaskCount > 0
        uploadItem?.isVisible= sharedDiskPermission

       return  super.onCreateOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.menu_upload -> {
                startActivity<UploadFileActivity>("EXTRA_FILE_GROUPS" to groups)
            }
            R.id.menu_upload_task -> {
                startActivity<UploadListActivity>("EXTRA_FILE_GROUPS" to groups)
            }
        }

        return super.onOptionsItemSelected(item)
    }
}

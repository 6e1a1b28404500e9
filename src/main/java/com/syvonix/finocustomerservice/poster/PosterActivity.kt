/*
 * Shows poster templates grouped by type as swipeable pages, one PosterListFragment per type, and
 * records how long the screen stayed open. onCreate loads the template types through
 * PosterViewModel. A non-empty result goes into PosterPagerAdapter and the pager jumps to the
 * index extra, while an empty result hides the pager and shows an empty view. startTime is taken
 * at the end of onCreate and endTime in onDestroy, and both are sent to StatisticsManager as a
 * stay event.
 */
package com.syvonix.finocustomerservice.poster

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.TemplateType
import com.syvonix.finocustomerservice.poster.viewmodel.PosterViewModel
import com.google.android.material.tabs.TabLayout

@Route(path = "/finocustomerservice/posterActivity")
class PosterActivity : BaseActivity() {

    private var startTime = 0L
    private var endTime = 0L

    private val viewModel by lazy { ViewModelProviders.of(this).get(PosterViewModel::class.java) }

    /**
     * Defaults to page 0 when the caller passes no index; ViewPager clamps an index beyond the
     * page count to the last page.
     */
    private val index by lazy { intent.getIntExtra("index", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poster)

        val toolbar = findViewById<Toolbar>(R.id.tb_poster)
        initToolBar(toolbar)

        val pagerAdapter = PosterPagerAdapter(supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = pagerAdapter
        val tabLayout = findViewById<TabLayout>(R.id.table)

        tabLayout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The shader is hidden once one of the last two tabs is selected
                val shouldShowShader = tab.position < pagerAdapter.posterTypes.size - 2
                findViewById<ImageView>(R.id.iv_shader).visibility = if (shouldShowShader) View.VISIBLE else View.GONE
            }
        })

        viewModel.loadTemplateTypes()
        observe(viewModel.templateTypes) {
            if (it.isNotEmpty()) {
                pagerAdapter.posterTypes = it
                viewPager.currentItem = index
            } else {
                viewPager.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            }
        }
        startTime = System.currentTimeMillis()
    }

    override fun onDestroy() {
        super.onDestroy()
        endTime = System.currentTimeMillis()
        // The duration is in milliseconds and covers all the time between create and destroy,
        // including time spent in the background.
        StatisticsManager.onEvent(
            "stay",
            "work_poster_list",
            "startTime" to startTime,
            "endTime" to endTime,
            "duration" to endTime - startTime
        )
    }

    inner class PosterPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        var posterTypes: List<TemplateType> = listOf()
            set(value) {
                field = value
                // Makes the pager re-read getCount, so the pages appear once the types arrive.
                notifyDataSetChanged()
            }

        override fun getCount(): Int {
            return posterTypes.size
        }

        /**
         * FragmentPagerAdapter calls this only for a position that has no fragment yet, so each
         * fragment keeps the type id and name it was created with.
         */
        override fun getItem(position: Int): Fragment {
            return PosterListFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_POSTER_TYPE_ID", posterTypes[position].posterTypeId)
                    putString("EXTRA_POSTER_TYPE_NAME", posterTypes[position].posterTypeName)
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return posterTypes[position].posterTypeName
        }
    }
}

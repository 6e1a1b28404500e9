/*
 * Hosts a tabbed ViewPager of product categories plus a search overlay. Product types come from an
 * activity-scoped PosterViewModel, and a synthetic "ALL" entry is put in front of them before they
 * reach TypePagerAdapter. Each page is a ProductFragment given the type id of its page, except the
 * first page. Tapping the search bar hides the content, shows the search container and adds a
 * ProductSearchFragment to the back stack on its first use. onBackPressed undoes that swap before
 * the stack is popped.
 */
package com.syvonix.finocustomerservice.poster

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.ProductType
import com.syvonix.finocustomerservice.poster.viewmodel.PosterViewModel
import com.google.android.material.tabs.TabLayout

class ProductsActivity : BaseActivity() {
    companion object {
    }

    private val viewModel by lazy { ViewModelProviders.of(this).get(PosterViewModel::class.java) }

    override fun onBackPressed() {
        // One back stack entry means the search fragment is on top, so the content is restored
        // before super pops it.
        if (supportFragmentManager.backStackEntryCount == 1) {
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_search).visibility = View.GONE
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_products)
        initToolBar(findViewById(R.id.tb_products))

        val adapter = TypePagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        viewModel.loadProductTypes()
        observe(viewModel.productTypes) {
            // The list is copied so the "ALL" entry can go in at index 0, where getItem leaves out
            // the type argument.
            adapter.types = it.toMutableList().apply {
                // 添加全部分类
                add(0, ProductType("ALL", "全部", "100"))
            }
        }

        findViewById<TabLayout>(R.id.table).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(p0: TabLayout.Tab) {
                // The shader is hidden only on the last two tabs. With 5 types it is shown for
                // positions 0 to 2 and hidden for 3 and 4.
                findViewById<ImageView>(R.id.iv_shader).visibility = if (p0.position < adapter.types.size - 2) View.VISIBLE else View.GONE
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }
        })

        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_search).visibility = View.VISIBLE
            // The search fragment is found by its class-name tag, so it is added once and only
            // shown on later taps.
            val fragment = supportFragmentManager.findFragmentByTag(ProductSearchFragment::class.java.simpleName)
            if (fragment == null) {
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.fl_search, ProductSearchFragment(), ProductSearchFragment::class.java.simpleName)
                    addToBackStack(null)
                }.commit()
            } else {
                supportFragmentManager.beginTransaction().apply {
                    show(fragment)
                }.commit()
            }
        }
    }

    inner class TypePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        var types: List<ProductType> = emptyList()
            set(value) {
                field = value
                // Setting the list tells the pager its page count changed.
                notifyDataSetChanged()
            }


        override fun getCount(): Int {
            return types.size
        }

        /**
         * A new ProductFragment is built for each call. Position 0 gets an empty bundle, and every
         * other position gets the id of its type.
         */
        override fun getItem(position: Int): Fragment {
            return ProductFragment().apply {
                arguments = Bundle().apply {
                    if (position != 0) {
                        putString("EXTRA_PRODUCT_TYPE", types[position].id)
                    }
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return types[position].name
        }

    }
}

/*
 * Shows a home screen with three image buttons, each opening an in-app web page for a news,
 * product or stock listing. Each page address joins apiURLTrimmed from the shared service options
 * with a fixed path. The address is read on each tap, so a changed server takes effect without
 * rebuilding the view.
 */
package com.syvonix.finochatapp.modules.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatapp.R

/**
 *
 * A simple [Fragment] subclass.
 *
 */
class HomeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        view.apply {
            val ivInformation = findViewById<ImageView>(R.id.iv_information)
            val ivProducts = findViewById<ImageView>(R.id.iv_products)
            val ivStock = findViewById<ImageView>(R.id.iv_stock)

            ivInformation.setOnClickListener {
                // context!! throws if the fragment is detached when the tap arrives; the ctx label
                // lets the inner block pass the Context while apiURLTrimmed is read from the
                // options receiver.
                this@HomeFragment.context!!.run ctx@{
                    ServiceFactory.getInstance().options.run {
                        WebViewActivity.start(this@ctx, "$apiURLTrimmed/statics/consult/news.html")
                    }
                }
            }
            ivProducts.setOnClickListener {
                this@HomeFragment.context!!.run ctx@{
                    ServiceFactory.getInstance().options.run {
                        WebViewActivity.start(this@ctx, "$apiURLTrimmed/statics/consult/product.html")
                    }
                }
            }
            ivStock.setOnClickListener {
                this@HomeFragment.context!!.run ctx@{
                    ServiceFactory.getInstance().options.run {
                        WebViewActivity.start(this@ctx, "$apiURLTrimmed/statics/consult/stock.html")
                    }
                }
            }
        }

        return view
    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

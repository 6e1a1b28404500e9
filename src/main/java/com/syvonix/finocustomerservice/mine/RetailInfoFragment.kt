/*
 * Shows the current retail account on a screen that ARouter finds by path. onCreateView inflates
 * the layout. onViewCreated then wires the settings button once per view, shows the device login
 * button and pushes the device logo down. onStart reads the account type again each time the
 * fragment becomes visible and switches between the phone-or-trade panel and the device panel.
 * Both buttons open other screens through implicit intents limited to this app's package.
 */
package com.syvonix.finocustomerservice.mine

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.repository.account.RetailAccountHelper
import com.syvonix.finocustomerservice.R
import org.jetbrains.anko.dip

/**
 * ARouter lookups must use exactly this path to build the fragment, so renaming it breaks any
 * navigation by the old path.
 */
@Route(path = "/finocustomerservice/retailFragment")
class RetailInfoFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.finomain_fragment_retail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Repeats the rule from onViewCreated so the settings button follows account changes made
        // while the fragment was stopped; a null type is not "device", so the button shows.
        requireView().findViewById<Button>(R.id.btn_retail_info_setting).visibility = if (RetailAccountHelper.getAccountType() != "device") View.VISIBLE else View.GONE
        // A null account type leaves every other view at its layout default, and so does any type other
        // than "phone", "trade" or "device".
        val type = RetailAccountHelper.getAccountType() ?: return
        when (type) {
            "phone", "trade" -> {
                // Phone and trade accounts show name, id and id label, hide the logout label and
                // arrow, and disable the info row.
                requireView().findViewById<RelativeLayout>(R.id.rl_retail_info_detail_device).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_retail_info_detail_phone_or_trade).visibility = View.VISIBLE
                RetailAccountHelper.loadAccountAvatar(requireContext(), requireView().findViewById<ImageView>(R.id.iv_retail_avatar))
                requireView().findViewById<TextView>(R.id.tv_retail_name).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_retail_id).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_retail_id_label).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_retail_logout_label).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_retail_name).text = RetailAccountHelper.getAccountName()
                requireView().findViewById<TextView>(R.id.tv_retail_id).text = RetailAccountHelper.getAccountId()
                requireView().findViewById<ImageView>(R.id.iv_retail_arrow).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_retail_info).isEnabled = false
            }
            "device" -> {
                // Device accounts get the mirror of the phone-or-trade branch: each view toggled
                // there is flipped here, and the info row is enabled.
                requireView().findViewById<RelativeLayout>(R.id.rl_retail_info_detail_device).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_retail_info_detail_phone_or_trade).visibility = View.GONE
                // This runs on every onStart, but setting a listener replaces the earlier one, so
                // a tap starts only one activity.
                requireView().findViewById<Button>(R.id.btn_retail_info_detail_device_login).setOnClickListener {
                    val intent = Intent("swan.native.login.phone")
                    // With the package set, only an activity of this app that declares this action
                    // can receive the intent.
                    intent.setPackage(activity?.packageName)
                    startActivity(intent)
                }
                RetailAccountHelper.loadAccountAvatar(requireContext(), requireView().findViewById<ImageView>(R.id.iv_retail_avatar))
                requireView().findViewById<TextView>(R.id.tv_retail_name).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_retail_id).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_retail_id_label).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_retail_logout_label).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_retail_arrow).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_retail_info).isEnabled = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies the settings-button rule as soon as the view exists; onStart applies it again
        // whenever the fragment becomes visible.
        requireView().findViewById<Button>(R.id.btn_retail_info_setting).visibility = if (RetailAccountHelper.getAccountType() != "device") View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btn_retail_info_setting).setOnClickListener {
            val intent = Intent("swan.native.setting")
            intent.setPackage(activity?.packageName)
            startActivity(intent)
        }
        // Made visible whatever the account type; only the "device" branch in onStart gives it a
        // click listener.
        requireView().findViewById<Button>(R.id.btn_retail_info_detail_device_login).visibility = View.VISIBLE
        // dip(40) turns 40 dp into pixels for the screen density, for example 80 px at density
        // 2.0; the cast throws ClassCastException if the logo's layout params are not
        // RelativeLayout params.
        val deviceLogo = requireView().findViewById<TextView>(R.id.tv_retail_info_detail_device_logo)
        (deviceLogo.layoutParams as RelativeLayout.LayoutParams).topMargin = requireActivity().dip(40)
    }

}

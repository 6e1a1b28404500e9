/*
 * Builds the room-creation type screen, where the user picks a normal or a secure room and, for a
 * secure room, sets four permission switches. The screen reads its starting state from the
 * activity's view model and writes every change straight back to it. Both the row taps and the
 * switch listeners route through the view model setters, and updateSecureState keeps the check
 * marks, the permission block and the tip in step. The screen needs the host activity's view
 * model, so its views are bound only after the activity exists.
 */
package com.syvonix.finochatmessage.create.ui

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.attrColor
import kotlinx.android.synthetic.main.fc_fragment_room_create_type.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

/**
 * Room creation screen: let user pick Normal or Secure, and set permission items accordingly
 */
class RoomCreateTypeFragment : BaseFragment() {

    /**
     * Lazy, so createViewModel runs once per fragment instance, on first use; it requires the host
     * activity to be a RoomCreateTypeActivity.
     */
    private val viewModel by lazy {
        (activity as RoomCreateTypeActivity).createViewModel()
    }

    /**
     * Shows either the normal check mark with the "try secure" tip, or the secure check mark with
     * the permission list, and records the choice.
     */
    private fun updateSecureState(isNormal: Boolean) {
        if (isNormal) {
            ivNormalSelected.visibility = View.VISIBLE
            ivSecureSelected.visibility = View.GONE

            llSecureRoomPermissions.visibility = View.GONE
            tvTrySecureRoomTip.visibility = View.VISIBLE
        } else {
            ivNormalSelected.visibility = View.GONE
            ivSecureSelected.visibility = View.VISIBLE

            llSecureRoomPermissions.visibility = View.VISIBLE
            tvTrySecureRoomTip.visibility = View.GONE
            // Each time secure is chosen, the four switches are enabled: they keep the values
            // bound in bindSettingSwitches and can be toggled.
            sbForbidForward.isEnabled = true
            sbForbidCollect.isEnabled = true
            sbShowScreenShot.isEnabled = true
            sbRoomWatermark.isEnabled = true
        }

        // Stores the inverse of secret; bindSettingSwitches negates secret on the way in, so the
        // two stay consistent.
        viewModel.setNotSecret(isNormal)
    }

    private fun setupSecureTip() {
        val text = SecurityWallReplace.replace("现在是普通群，您可以试试更安全的保密群。了解更多。")
        val secureText = "了解更多。"
        // Position of the first occurrence of secureText in the replaced tip; the clickable span
        // starts here.
        val index = text.indexOf(secureText)
        val spanListener = object : ClickableSpan() {
            override fun onClick(view: View) {
                requireActivity().startActivity<AboutSecureRoomActivity>()
            }

            // Draws the link without underline in the theme's TP_color_normal; context!! requires
            // the fragment to be attached.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = context!!.attrColor(R.attr.TP_color_normal)
            }
        }
        val spanText = SpannableString(text).also {
            it.setSpan(
                spanListener,
                index,  // start
                index + secureText.length, // end
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        tvTrySecureRoomTip.text = spanText
        // Without LinkMovementMethod the ClickableSpan would receive no taps.
        tvTrySecureRoomTip.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun bindSettingSwitches() {
        // The UI starts from the view model's current content, so returning to this screen shows
        // earlier choices.
        updateSecureState(!viewModel.getCreationContent().secret)

        // clicks of the room type rows
        com.jakewharton.rxbinding2.view.RxView.clicks(rlNormalRoom).throttleFirst(2, TimeUnit.SECONDS).subscribe { updateSecureState(true) }
        com.jakewharton.rxbinding2.view.RxView.clicks(rlSecureRoom).throttleFirst(2, TimeUnit.SECONDS).subscribe { updateSecureState(false) }
        tvSecureRoomTip.text = SecurityWallReplace.replace("保密群权限")
        rlSecureRoomTitle.text = SecurityWallReplace.replace("保密群")

        // The "forbid" switches are inverted: if enableForward is true, the switch starts
        // unchecked, and checking it calls setEnableForward(false). The state is set without an
        // event before the listener is attached, so the initial value is not written back.
        sbForbidForward.setCheckedNoEvent(!viewModel.getCreationContent().enableForward)
        sbForbidForward.setOnCheckedChangeListener { view, isChecked ->
            viewModel.setEnableForward(!isChecked)
        }

        sbForbidCollect.setCheckedNoEvent(!viewModel.getCreationContent().enableFavorite)
        sbForbidCollect.setOnCheckedChangeListener { view, isChecked ->
            viewModel.setEnableFavorite(!isChecked)
        }

        // Screenshot and watermark switches map directly: checked means enabled.
        sbShowScreenShot.setCheckedNoEvent(viewModel.getCreationContent().enableSnapshot)
        sbShowScreenShot.setOnCheckedChangeListener { view, isChecked ->
            viewModel.setEnableSnapshot(isChecked)
        }

        sbRoomWatermark.setCheckedNoEvent(viewModel.getCreationContent().enableWatermark)
        sbRoomWatermark.setOnCheckedChangeListener { view, isChecked ->
            viewModel.setEnableWatermark(isChecked)
        }

        setupSecureTip()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_room_create_type, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Binding needs the activity for the view model cast, so it stops quietly if none is
        // attached.
        activity ?: return

        bindSettingSwitches()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Factory used by the host activity; the fragment takes no arguments.
         */
        fun createFragment() = RoomCreateTypeFragment()
    }
}

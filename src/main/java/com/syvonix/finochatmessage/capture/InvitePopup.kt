/*
 * Shows a full-width popup at the bottom of the host activity with three actions; each one casts
 * the activity to RoomActivity, asks it to send the matching message, then closes the popup. The
 * view is inflated once and wrapped in a focusable PopupWindow when the object is built. show()
 * anchors the popup to the content root and dims the window to half alpha. The dismiss listener
 * restores full alpha whichever way the popup closes: an action, the cancel button, or a tap above
 * the option panel.
 */
package com.syvonix.finochatmessage.capture

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity

class InvitePopup(private val activity: Activity) {


    private val inflater = LayoutInflater.from(activity)

    private val menuView = inflater.inflate(R.layout.layout_invite_bottom_popwindoew, null)

    /**
     * -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and true makes the popup
     * focusable.
     */
    private val popupWindow = PopupWindow(menuView, -1, -2, true)

    init {
        menuView.setOnTouchListener { _, motionEvent ->
            val height = menuView.findViewById<LinearLayout>(R.id.ll_invite).top
            val y = motionEvent.y.toInt()

            // Only a finger lift above the top edge of ll_invite, in menuView coordinates, closes
            // the popup; returning true consumes every touch so none passes through.
            if (motionEvent.action == MotionEvent.ACTION_UP && y < height) {
                popupWindow.dismiss()
            }
            true
        }

        menuView.findViewById<Button>(R.id.btn_invite_login).setOnClickListener {
            inviteLogin()
        }
        menuView.findViewById<Button>(R.id.btn_invite_open_account).setOnClickListener {
            // 开户
            openAccount()
        }
        menuView.findViewById<Button>(R.id.btn_invite_sign).setOnClickListener {
            // 签署风险说明
            signRiskTip()
        }
        menuView.findViewById<Button>(R.id.btn_invite_cancel).setOnClickListener {
            dismiss()
        }

        popupWindow.animationStyle = R.style.invite_popwin_anim_style
        popupWindow.setOnDismissListener {
            backgroundAlpha(1.0f)
        }
    }

    fun show() {
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        backgroundAlpha(0.5f)
    }

    private fun backgroundAlpha(bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    private fun dismiss() {
        popupWindow.dismiss()
    }

    private fun inviteLogin() {
        (activity as RoomActivity).sendInviteMessage()
        dismiss()
    }
    private fun openAccount() {
        (activity as RoomActivity).sendOpenAccountMessage()
        dismiss()
    }
    private fun signRiskTip() {
        (activity as RoomActivity).sendSignRiskMessage()
        dismiss()
    }
}

/*
 * Builds a full-screen popup from the share layout with a cancel button and up to two share rows,
 * each shown only when its constructor flag is set. Tapping a shown row goes through
 * noMoreClick(2000L), then dismisses the window before calling the matching optional callback. A
 * release above the container, on the translucent backdrop, also dismisses it.
 */
package com.syvonix.finochat.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.sdkcommon.R

/** @suppress */
@SuppressLint("CheckResult")
class AppletPopupWindow(
        context: Context,
        includeWeChatCycle: Boolean = false,
        includeWeChatFriends: Boolean = true,
        private val onShareToWeChatFriends: (() -> Unit)? = null,
        private val onShareToWeChatCircle: (() -> Unit)? = null
) : PopupWindow(context) {

    init {
        val layoutInflater = LayoutInflater.from(context)
        val rootView = layoutInflater.inflate(R.layout.dialog_share_applet, null) as ViewGroup
        val rlContainer = rootView.findViewById(R.id.rl_container) as ViewGroup
        contentView = rootView

        val tvCancel = rootView.findViewById(R.id.tv_cancel) as TextView
        tvCancel.setOnClickListener { dismiss() }

        // 微信好友
        val rlWeChatFriends = rootView.findViewById<View>(R.id.rl_wechat_friends)
        if (includeWeChatFriends) {
            rlWeChatFriends.visibility = View.VISIBLE
            // Only a visible row gets a click subscription, so a row hidden by its flag can never
            // trigger its callback.
            rlWeChatFriends.noMoreClick(2000L).subscribe { shareToWeChatFriends() }
        } else {
            rlWeChatFriends.visibility = View.GONE
        }

        // 微信朋友圈
        val rlWeChatCircle = rootView.findViewById<View>(R.id.rl_wechat_circle)
        if (includeWeChatCycle) {
            rlWeChatCircle.visibility = View.VISIBLE
            rlWeChatCircle.noMoreClick(2000L).subscribe { shareToWeChatCircle() }
        } else {
            rlWeChatCircle.visibility = View.GONE
        }

        isOutsideTouchable = true
        //设置弹出窗体可点击
        isFocusable = true
        //设置弹出窗体动画效果
        animationStyle = R.style.popup_anim
        //设置弹出窗体的高
        height = ViewGroup.LayoutParams.MATCH_PARENT
        //设置弹出窗体的宽
        width = ViewGroup.LayoutParams.MATCH_PARENT
        //实例化一个ColorDrawable颜色为半透明
        val dw = ColorDrawable(0x66000000)
        //设置弹出窗体的背景
        setBackgroundDrawable(dw)
        // Returns true for every event, so touches on the backdrop are consumed. Only ACTION_UP
        // above rlContainer's top dismisses: with top 400, a release at y 100 closes the window
        // and one at y 500 does not.
        rootView.setOnTouchListener { _, event ->
            val top = rlContainer.top
            val y = event.y
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                if (y < top) {
                    dismiss()
                }
            }
            true
        }
    }

    /**
     * Dismisses first, then invokes the callback if present; with a null callback the tap just
     * closes the window.
     */
    private fun shareToWeChatFriends () {
        this.dismiss()
        onShareToWeChatFriends?.invoke()
    }

    private fun shareToWeChatCircle() {
        this.dismiss()
        onShareToWeChatCircle?.invoke()
    }

}

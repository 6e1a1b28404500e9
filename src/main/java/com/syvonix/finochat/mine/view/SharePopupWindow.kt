/*
 * Shows a full-screen popup that lists share targets in a horizontal RecyclerView. Tapping a
 * target starts its intent and dismisses the popup. Tapping the cancel text, or releasing a touch
 * above the content container, also dismisses it.
 */
package com.syvonix.finochat.mine.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.share.ShareIntentWrapper

class SharePopupWindow(context: Context, intents: List<ShareIntentWrapper>) : PopupWindow(context) {

    private val adapter = BaseAdapter<ShareIntentWrapper>()

    init {
        // The forced cast throws if the inflated layout root is not a ViewGroup.
        val rootView = (LayoutInflater.from(context)
            .inflate(R.layout.popup_window_share, null) as? ViewGroup)!!
        val llContainer = rootView.findViewById<ViewGroup>(R.id.ll_container)
        val rvShare = rootView.findViewById<RecyclerView>(R.id.rv_share)
        rootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }

        rvShare.layoutManager = LinearLayoutManager(context, RecyclerView
                .HORIZONTAL, false)
        // The binder calls bind on the holder built by ShareViewHolderFactory. A click dismisses
        // only after startActivity returns, so a throwing intent leaves the popup open.
        adapter.item(R.layout.fc_item_share, ShareViewHolderFactory, { data, _ -> bind(data) }, onItemClick = { data, _ ->
            context.startActivity(data.intent)
            dismiss()
        })
        rvShare.adapter = adapter
        adapter.setData(intents)

        contentView = rootView
        isOutsideTouchable = true
        isFocusable = true
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.popup_anim
        // 0x60000000 is black with an alpha of 0x60, which dims the screen behind the popup.
        setBackgroundDrawable(ColorDrawable(0x60000000))

        // Dismiss when a tap ends above the content container
        rootView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP && event.y < llContainer.top) {
                dismiss()
            }

            // Returning true consumes every touch that reaches the root, including ones that do
            // not dismiss it.
            true
        }
    }
}

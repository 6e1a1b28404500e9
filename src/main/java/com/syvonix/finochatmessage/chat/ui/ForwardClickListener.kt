/*
 * On click, opens a bottom sheet with two menu items, ids 0 and 1. ForwardMenuListener receives
 * the choice and branches on that id, reaching the activity through this listener's activity
 * field.
 */
package com.syvonix.finochatmessage.chat.ui

import android.view.View
import com.syvonix.finochat.widget.SimpleBottomSheetListener

internal class ForwardClickListener(val activity: RoomActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        com.kennyc.bottomsheet.BottomSheet.Builder(activity).let {
            it.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(activity, 0, "逐条转发", null))
            it.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(activity, 1, "合并转发", null))
            it.setListener(SimpleBottomSheetListener(null, ForwardMenuListener(this)))
            it.create()
        }.show()
    }
}

package com.syvonix.finochatmessage.chat.ui

import android.view.View
import com.syvonix.finochat.widget.SimpleBottomSheetListener

/**
 * Item ids 0 and 1 set below are the ids ForwardMenuListener switches on; keep both in step.
 */
internal class ForwardClickListener(val activity: RoomActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        com.kennyc.bottomsheet.a.e(activity).let {
            it.a(com.kennyc.bottomsheet.k.a(activity, 0, "逐条转发", null))
            it.a(com.kennyc.bottomsheet.k.a(activity, 1, "合并转发", null))
            it.a(SimpleBottomSheetListener(menuListener = ForwardMenuListener(this)))
            it.a()
        }.show()
    }
}

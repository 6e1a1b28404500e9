package com.syvonix.finochatmessage.chat.ui

import android.view.View
import com.syvonix.finochat.widget.SimpleBottomSheetListener

internal class FavoriteClickListener(val activity: RoomActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        com.kennyc.bottomsheet.a.e(activity).let {
            // Id 0 is the only item; FavoriteMenuListener never reads the id and acts on any
            // selection.
            it.a(com.kennyc.bottomsheet.k.a(activity, 0, "批量收藏", null))
            it.a(SimpleBottomSheetListener(menuListener = FavoriteMenuListener(this)))
            it.a()
        }.show()
    }
}

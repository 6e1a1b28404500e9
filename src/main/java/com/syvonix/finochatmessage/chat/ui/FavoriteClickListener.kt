/*
 * When the bound view is clicked, opens a bottom sheet with one menu item, id 0. The choice goes
 * to a FavoriteMenuListener, which reaches the activity back through this listener's activity
 * field.
 */
package com.syvonix.finochatmessage.chat.ui

import android.view.View
import com.syvonix.finochat.widget.SimpleBottomSheetListener

internal class FavoriteClickListener(val activity: RoomActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        com.kennyc.bottomsheet.BottomSheet.Builder(activity).let {
            it.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(activity, 0, "批量收藏", null))
            it.setListener(SimpleBottomSheetListener(null, FavoriteMenuListener(this)))
            it.create()
        }.show()
    }
}

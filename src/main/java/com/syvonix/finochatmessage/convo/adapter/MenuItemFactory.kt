/*
 * Builds bottom-sheet menu items from a string resource with a caller-given id, so the caller can
 * map each id back to a position in its action list.
 */
package com.syvonix.finochatmessage.convo.adapter

import com.syvonix.finochat.modules.base.BaseActivity
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem

internal class MenuItemFactory(private val activity: BaseActivity) {
    fun createItem(id: Int, titleRes: Int): BottomSheetMenuItem {
        val title = activity.getString(titleRes)
        return BottomSheetMenuItem(activity, id, title, null)
    }
}

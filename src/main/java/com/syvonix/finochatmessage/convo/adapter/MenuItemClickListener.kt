/*
 * Runs the action paired with a clicked sheet item, using the item's id as the index into the
 * action list.
 */
package com.syvonix.finochatmessage.convo.adapter

import android.view.MenuItem
import com.kennyc.bottomsheet.BottomSheet

internal class MenuItemClickListener(private val items: List<Pair<Int, () -> Unit>>) : Function3<BottomSheet, MenuItem, Any?, Unit> {
    override fun invoke(p1: BottomSheet, menuItem: MenuItem, p3: Any?) {
        items[menuItem.itemId].second()
    }
}

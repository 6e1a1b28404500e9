/*
 * Adds a late-arriving entry to a bottom sheet that is already built, inserting it at the same
 * position in both the action list and the sheet's item list, then refreshing the sheet.
 */
package com.syvonix.finochatmessage.convo.adapter

import com.syvonix.finochat.components.view.refresh
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import io.reactivex.functions.Consumer

internal class SheetItemConsumer(
        private val items: MutableList<Pair<Int, () -> Unit>>,
        private val menuItems: MutableList<BottomSheetMenuItem>,
        private val factory: MenuItemFactory,
        private val sheet: BottomSheet
) : Consumer<Pair<Int, () -> Unit>> {
    override fun accept(item: Pair<Int, () -> Unit>) {
        // Inserting at lastIndex keeps cancel last; for example, in [forward, cancel] the new
        // entry lands at index 1.
        items.add(items.lastIndex, item)
        // The id is the old lastIndex, which equals the position the new item takes.
        menuItems.add(menuItems.lastIndex, factory.createItem(menuItems.lastIndex, item.first))
        sheet.refresh()
    }
}

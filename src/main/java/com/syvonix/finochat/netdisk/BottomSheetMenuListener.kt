/*
 * Handles a bottom-sheet menu tap by using the item id as an index into the list and running that
 * pair's second element.
 */
package com.syvonix.finochat.netdisk

import android.view.MenuItem

internal class BottomSheetMenuListener(private val list: List<Pair<*, *>>) : ((com.kennyc.bottomsheet.BottomSheet, MenuItem, Any?) -> Unit) {
    override fun invoke(bottomSheet: com.kennyc.bottomsheet.BottomSheet, item: MenuItem, any: Any?) {
        (list[item.itemId].second as (() -> Unit)).invoke()
    }
}

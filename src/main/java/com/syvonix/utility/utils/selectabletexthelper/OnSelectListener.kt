package com.syvonix.utility.utils.selectabletexthelper

/** Told when SelectableTextHelper selects text and when a menu item is taken for the selection. */
interface OnSelectListener {
    fun onTextSelected(content: CharSequence?)

    fun onMenuSelected(item: String?, content: CharSequence?)
}

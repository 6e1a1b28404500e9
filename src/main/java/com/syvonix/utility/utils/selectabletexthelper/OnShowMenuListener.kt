package com.syvonix.utility.utils.selectabletexthelper

/** Shows the caller's own menu for a selection in place of SelectableTextHelper's. */
interface OnShowMenuListener {
    /** [x], [y]: the last touch in the text view. */
    fun onShowMenu(x: Int, y: Int, selectText: String)

    fun onHideMenu()
}

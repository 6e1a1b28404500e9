/*
 * A Runnable that dismisses the PopupWindow it was built with each time it runs.
 */
package com.syvonix.finochatmessage.chat.ui

import android.widget.PopupWindow

internal class PopupDismissTask(private val window: PopupWindow) : Runnable {

    override fun run() {
        window.dismiss()
    }

}

/*
 * Fills an Anko alert builder with a fixed title and a confirm button; the button's handler does
 * nothing, so tapping it only closes the dialog.
 */
package com.syvonix.finocustomerservice.mine

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object VideoLimitAlertBuilder {
    fun configure(alertBuilder: AlertBuilder<DialogInterface>) {
        alertBuilder.title = "仅支持小于300m的视频"
        alertBuilder.positiveButton("确定", VideoLimitDialogNoOpHandler::onDialogAction)
    }
}

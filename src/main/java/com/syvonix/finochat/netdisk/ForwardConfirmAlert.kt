/*
 * Configures an alert with a single positive button that only dismisses the dialog when pressed.
 */
package com.syvonix.finochat.netdisk

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object ForwardConfirmAlert : ((AlertBuilder<out DialogInterface>) -> Unit) {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.positiveButton("确定", DismissDialogAction)
    }
}

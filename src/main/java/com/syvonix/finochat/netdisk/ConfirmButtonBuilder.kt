/*
 * Adds a confirm-labelled positive button to an alert builder, handled by
 * DismissDialogAction::dismissDialog.
 */
package com.syvonix.finochat.netdisk

import org.jetbrains.anko.AlertBuilder

internal object ConfirmButtonBuilder {
    fun configureButtons(builder: AlertBuilder<*>) {
        builder.positiveButton(R.string.confirm, DismissDialogAction::dismissDialog)
    }
}

package com.syvonix.finocustomerservice.feed

import android.content.DialogInterface

/**
 * Singleton callback; dismissing the dialog runs no further work.
 */
internal object DialogDismissListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        onDialogDismiss(dialog)
    }

    // Nothing to do for this dialog callback
    fun onDialogDismiss(dialog: DialogInterface) {
    }
}

package com.syvonix.finocustomerservice.dialog

import android.content.DialogInterface

/**
 * A dialog button that does nothing beyond closing the dialog.
 */
class EmptyDialogCallback : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
    }

    companion object {
        val instance = EmptyDialogCallback()
    }
}

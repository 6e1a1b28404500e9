/*
 * Dismisses the dialog it is handed, either when invoked as a function or through dismissDialog.
 */
package com.syvonix.finochat.netdisk

import android.content.DialogInterface

object DismissDialogAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }

    fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

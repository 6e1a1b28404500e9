/*
 * Dialog callback that dismisses whatever dialog it is given, and can be used as an Anko alert
 * button action.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object DismissDialogAction : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dismissDialog(dialog)
    }

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

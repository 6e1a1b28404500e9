package com.syvonix.finochat.netdisk

import android.content.DialogInterface

/**
 * Button handler that closes the dialog and does nothing else.
 */
internal object DismissDialogAction {
    fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

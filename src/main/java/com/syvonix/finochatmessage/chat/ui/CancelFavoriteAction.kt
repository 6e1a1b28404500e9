/*
 * Dialog button action that only dismisses the dialog it receives; the negative button of the
 * favorite warning uses it.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object CancelFavoriteAction : Function1<DialogInterface, Unit> {

    override fun invoke(dialog: DialogInterface) = dismissDialog(dialog)

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

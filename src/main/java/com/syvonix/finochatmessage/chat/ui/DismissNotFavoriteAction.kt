/*
 * Dialog callback that only dismisses the dialog; NotFavoriteAlert uses it for its single positive
 * button.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

internal object DismissNotFavoriteAction : Function1<DialogInterface, Unit> {

    override fun invoke(dialog: DialogInterface) = dismissDialog(dialog)

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

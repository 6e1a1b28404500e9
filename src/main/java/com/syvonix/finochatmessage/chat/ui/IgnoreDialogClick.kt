package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface

/**
 * One stateless instance serves every caller needing a no-op dialog click.
 */
internal object IgnoreDialogClick : (@ParameterName("dialog") DialogInterface) -> Unit {



    override fun invoke(dialog: DialogInterface) {
        // The click needs no handling
    }

}

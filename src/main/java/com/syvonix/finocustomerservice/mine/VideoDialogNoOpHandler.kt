/*
 * Dialog button callback that takes the dialog and does nothing with it.
 */
package com.syvonix.finocustomerservice.mine

import android.content.DialogInterface

internal object VideoDialogNoOpHandler {
    fun onDialogAction(it : DialogInterface) {

    }
}

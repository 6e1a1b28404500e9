/*
 * Dialog button callback for the video limit alert; it ignores the dialog it receives.
 */
package com.syvonix.finocustomerservice.mine

import android.content.DialogInterface

internal object VideoLimitDialogNoOpHandler {
    fun onDialogAction(it: DialogInterface) {

    }
}

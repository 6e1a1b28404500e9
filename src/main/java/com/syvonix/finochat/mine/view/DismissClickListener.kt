/*
 * Reusable dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package com.syvonix.finochat.mine.view

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}

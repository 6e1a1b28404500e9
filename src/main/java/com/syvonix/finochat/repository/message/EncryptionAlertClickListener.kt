/*
 * Singleton dialog click listener that ignores every click, whichever button was pressed.
 */
package com.syvonix.finochat.repository.message

import android.content.DialogInterface

object EncryptionAlertClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}

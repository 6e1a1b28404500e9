/*
 * A dialog callback that does nothing with the dialog it receives.
 */
package com.syvonix.finochat.netdisk

import android.content.DialogInterface

object NoOpDialogCallback : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // no-op
    }
}

/*
 * No-op cancel handler passed to the negative button of the clear-cache confirmation dialog.
 */
package com.syvonix.finochat.mine.view

import android.content.DialogInterface

object ClearCacheCancelAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {

    }
}

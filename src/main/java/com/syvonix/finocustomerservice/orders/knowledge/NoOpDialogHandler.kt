/*
 * Dialog button callback with an empty body, for buttons that need no action.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import android.content.DialogInterface

object NoOpDialogHandler : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
    }
}

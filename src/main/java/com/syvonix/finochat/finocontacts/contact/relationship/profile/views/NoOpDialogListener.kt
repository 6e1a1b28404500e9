/*
 * Supplies a shared dialog-button handler that receives the dialog and does nothing.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.content.DialogInterface

internal object NoOpDialogListener : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
    }
}

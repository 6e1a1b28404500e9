/*
 * An Anko alert configurator that puts the stored text in the dialog and adds a confirm-labelled
 * positive button handled by DismissDialogAction.
 */
package com.syvonix.finochatmessage.chat.ui

import android.content.DialogInterface
import com.syvonix.finochatmessage.R
import org.jetbrains.anko.AlertBuilder

internal class ShowMessageDialog(private val message: String) :
        Function1<AlertBuilder<DialogInterface>, Unit> {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.apply {
            // The qualified reference is needed because inside apply a bare message names the
            // builder's own property.
            message = this@ShowMessageDialog.message
            positiveButton(R.string.confirm, DismissDialogAction)
        }
    }

}

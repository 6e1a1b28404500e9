// Stand-in for JetBrains Anko (anko-appcompat-v7-commons), which no served registry has: the
// alert factory that builds AppCompat alert dialogs.
@file:JvmName("SupportAlertBuilderKt")

package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AlertBuilderFactory

val Appcompat: AlertBuilderFactory<AlertDialog> = object : AlertBuilderFactory<AlertDialog> {
    override fun create(ctx: Context): AlertBuilder<AlertDialog> = AppcompatAlertBuilder(ctx)
}

class AppcompatAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    override var titleResource: Int = 0
        set(value) { field = value; builder.setTitle(value) }
    override var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    override var messageResource: Int = 0
        set(value) { field = value; builder.setMessage(value) }
    override var iconResource: Int = 0
        set(value) { field = value; builder.setIcon(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun build(): AlertDialog = builder.create()

    override fun show(): AlertDialog = builder.show()
}

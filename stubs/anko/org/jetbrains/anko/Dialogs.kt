// Stand-in for JetBrains Anko (anko-commons), which no served registry has: only the members
// the app calls. Dialogs: an alert described in a block, built by a factory (e.g. Appcompat).
@file:JvmName("DialogsKt")

package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var message: CharSequence
    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun build(): D
    fun show(): D
}

interface AlertBuilderFactory<out D : DialogInterface> {
    fun create(ctx: Context): AlertBuilder<D>
}

fun <D : DialogInterface> Context.alert(factory: AlertBuilderFactory<D>, init: AlertBuilder<D>.() -> Unit): AlertBuilder<D> =
    factory.create(this).apply(init)

// Stand-in for JetBrains Anko (anko-appcompat-v7-commons): the lower-case name some callers
// import for the AppCompat alert factory.
@file:JvmName("AppcompatKt")

package org.jetbrains.anko.appcompat.v7

import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.AlertBuilderFactory

val appcompat: AlertBuilderFactory<AlertDialog>
    get() = Appcompat

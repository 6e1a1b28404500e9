/*
 * Dialog click listener that dismisses whichever dialog was clicked and ignores the button index.
 */
package com.syvonix.finochatmessage.detail.view

import android.content.DialogInterface

val DismissDialogClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

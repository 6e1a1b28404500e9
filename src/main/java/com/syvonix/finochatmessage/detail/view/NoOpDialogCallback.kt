/*
 * Dialog callback that takes a DialogInterface and does nothing with it.
 */
package com.syvonix.finochatmessage.detail.view

import android.content.DialogInterface

val NoOpDialogCallback = { _: DialogInterface -> }

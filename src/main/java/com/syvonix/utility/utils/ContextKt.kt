@file:JvmName("ContextKt")

package com.syvonix.utility.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.syvonix.utility.R

fun Context.copyToClipboard(text: CharSequence) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The success toast appears only after the clip is set; otherwise the failure message is
    // shown.
    val msgId = if (clipboard != null) {
        // The label is null, so the clip carries only the plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
        R.string.fc_util_copy_to_clipboard
    } else {
        R.string.fc_util_copy_to_clipboard_failed
    }
    Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show()
}

/**
 * Convert [dp] to pixels using the display density.
 */
fun Context.dip(dp: Float): Float = dp * resources.displayMetrics.density

/**
 * Get screen height in pixel.
 */
fun Context.screenHeight(): Int = resources.displayMetrics.heightPixels

/**
 * Get screen size into specified [point].
 */
fun Context.screenSize(point: Point) {
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.getSize(point)
}

/**
 * Get screen width in pixel.
 */
fun Context.screenWidth(): Int = resources.displayMetrics.widthPixels

/**
 * Requests the keyboard for text as an implicit request rather than a forced one.
 */
fun Context.showSoftInput(text: EditText) {
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager?.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Convert [sp] to pixels using the display scaled density.
 */
fun Context.sp(sp: Float): Float = sp * resources.displayMetrics.scaledDensity

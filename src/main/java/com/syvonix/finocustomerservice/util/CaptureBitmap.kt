package com.syvonix.finocustomerservice.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

/**
 * Draws a measured and laid-out view into a new bitmap of its size (cs-market's poster renderers
 * capture their detached layouts this way), over the given background colour.
 */
fun captureBitmap(view: View, backgroundColor: Int = Color.TRANSPARENT): Bitmap {
    val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(backgroundColor)
    view.draw(canvas)
    return bitmap
}

fun View.captureBitmap(): Bitmap = captureBitmap(this)

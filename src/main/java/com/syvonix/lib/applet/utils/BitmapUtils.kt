package com.syvonix.lib.applet.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

/** Pictures of views. */
object BitmapUtils {

    /**
     * The view as it shows now (its laid-out size, else the screen's); on a white ground when
     * opaque is true.
     */
    @JvmStatic
    fun captureView(view: View?, opaque: Boolean): Bitmap? {
        view ?: return null
        val metrics = view.resources.displayMetrics
        val width = if (view.width > 0) view.width else metrics.widthPixels
        val height = if (view.height > 0) view.height else metrics.heightPixels
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (opaque) canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }
}

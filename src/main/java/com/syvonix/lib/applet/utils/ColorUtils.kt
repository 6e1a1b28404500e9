package com.syvonix.lib.applet.utils

import android.graphics.Color

/** Colours of the applet's pages and bars. */
object ColorUtils {

    /** "#rgb", "#rrggbb", "#aarrggbb" or a colour name; an unreadable one is black. */
    @JvmStatic
    fun parseColor(color: String?): Int {
        var text = color?.trim() ?: return Color.BLACK
        if (text.length == 4 && text.startsWith("#")) {
            text = "#" + text.substring(1).map { "$it$it" }.joinToString("")
        }
        return try {
            Color.parseColor(text)
        } catch (e: IllegalArgumentException) {
            Color.BLACK
        }
    }

    /** The colour with the given alpha (0-255). */
    @JvmStatic
    fun getColor(color: Int, alpha: Int): Int = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))

    @JvmStatic
    fun isLightColor(color: Int): Boolean =
        0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) >= 192
}

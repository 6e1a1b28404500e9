@file:JvmName("ResourceKt")

package com.syvonix.utility.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

// Values of the current theme's attributes. Kotlin callers call both forms, ctx.attrColor(attr)
// and attrColor(ctx, attr); Java callers ResourceKt.attrColor(ctx, attr).

/** The colour the theme gives [attr]; 0 when the theme leaves it unset. */
@ColorInt
fun Context.attrColor(@AttrRes attr: Int): Int {
    val a = obtainStyledAttributes(intArrayOf(attr))
    try {
        return a.getColor(0, 0)
    } finally {
        a.recycle()
    }
}

@JvmName("attrColorOf")
@ColorInt
fun attrColor(context: Context, @AttrRes attr: Int): Int = context.attrColor(attr)

/** The dimension the theme gives [attr], in whole pixels; 0 when unset. */
fun Context.attrDimensionPixelSize(@AttrRes attr: Int): Int {
    val a = obtainStyledAttributes(intArrayOf(attr))
    try {
        return a.getDimensionPixelSize(0, 0)
    } finally {
        a.recycle()
    }
}

/** The Kotlin caller hands it straight to setTextSize(COMPLEX_UNIT_PX, ...), so a Float. */
@JvmName("attrDimensionPixelSizeOf")
fun attrDimensionPixelSize(context: Context, @AttrRes attr: Int): Float =
    context.attrDimensionPixelSize(attr).toFloat()

/** The drawable the theme gives [attr], or null. */
fun Context.attrDrawable(@AttrRes attr: Int): Drawable? {
    val a = obtainStyledAttributes(intArrayOf(attr))
    try {
        return a.getDrawable(0)
    } finally {
        a.recycle()
    }
}

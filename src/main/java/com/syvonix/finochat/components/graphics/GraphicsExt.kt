package com.syvonix.finochat.components.graphics

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

// The Kotlin forms (top-level functions and extensions) of DrawableKt's and BitmapKt's functions,
// as the Kotlin callers call them.

fun dividerDrawable(height: Int, color: Int, inset: Int): Drawable = DrawableKt.dividerDrawable(height, color, inset)

fun gradient(block: GradientDrawable.() -> Unit): GradientDrawable = DrawableKt.gradient(block)

fun Drawable.tint(color: Int): Drawable = DrawableKt.tint(this, color)

fun decodeInSampleSize(decoder: (BitmapFactory.Options) -> Bitmap?): Bitmap? = BitmapKt.decodeInSampleSize(decoder)

fun Bitmap.toByteArray(): ByteArray = BitmapKt.toByteArray(this)

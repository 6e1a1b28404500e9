/*
 * Extension helpers for views: unit conversion from display metrics, pulling a bitmap out of an
 * ImageView, hiding the keyboard, and reaching the Toolbar's private title TextView by reflection
 * to set its drawables, click listener or ellipsizing. The three Toolbar helpers read the
 * mTitleTextView field by name and log and swallow any exception, so they change nothing when the
 * field is absent or holds null.
 */
@file:JvmName("ViewKt")

package com.syvonix.utility.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.TransitionDrawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

/**
 * For example, 8 dp at density 2.0 gives 16 px.
 */
fun View.dip(dp: Float): Float = dp * resources.displayMetrics.density

/**
 * A plain BitmapDrawable yields its bitmap, and a TransitionDrawable yields its first bitmap
 * layer; any other drawable, or none, gives null.
 */
val ImageView.bitmap: Bitmap?
    get() {
        val drawable = this.drawable ?: return null
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        } else if (drawable is TransitionDrawable) {
            // Null layers are dropped and the lowest-indexed bitmap layer wins.
            val actualDrawable = drawable.drawables.filterNotNull().firstOrNull { it is BitmapDrawable }
            if (actualDrawable is BitmapDrawable) {
                return actualDrawable.bitmap
            }
        }
        return null
    }

/**
 * Lists every layer in index order, nulls included.
 */
private val LayerDrawable.drawables: List<Drawable?>
    get() = (0 until numberOfLayers).map { getDrawable(it) }

fun hideSoftInput(text: EditText?, activity: Activity?) {
    // The window token comes from the given EditText, not the focused view as in
    // Activity.hideSoftInput.
    if (activity != null && text != null) {
        val manager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (manager != null) {
            manager.hideSoftInputFromWindow(text.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}

fun Toolbar.setCompoundDrawablesWithIntrinsicBounds(left: Drawable?,
                                                    top: Drawable?,
                                                    right: Drawable?,
                                                    bottom: Drawable?) {
    try {
        val field = Toolbar::class.java.getDeclaredField("mTitleTextView")
        field.isAccessible = true
        // A null field value fails this cast and is caught below like a missing field.
        val textView = field.get(this) as TextView
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    } catch (e: Exception) {
        Log.e("View", "setCompoundDrawables", e)
    }
}

/**
 * Tries the color string, then colorRes, then black: "#FF0000" sets red, while null or "abc" makes
 * parseColor throw and colorRes is used.
 */
fun TextView.setTextColor(color: String?, @ColorRes colorRes: Int) {
    try {
        setTextColor(Color.parseColor(color))
    } catch (e: Exception) {
        Log.e("TextView", "Color.parseColor($color): ${e.localizedMessage}")
        try {
            setTextColor(ContextCompat.getColor(context, colorRes))
        } catch (e2: Exception) {
            Log.e("TextView", "ContextCompat.getColor($colorRes): ${e2.localizedMessage}")
            setTextColor(ContextCompat.getColor(context, android.R.color.black))
        }
    }
}

fun Toolbar.setTitleClickListener(onClickListener: View.OnClickListener) {
    try {
        val field = Toolbar::class.java.getDeclaredField("mTitleTextView")
        field.isAccessible = true
        val textView = field.get(this) as TextView
        // The listener goes on the title text only, not on the whole toolbar.
        textView.setOnClickListener(onClickListener)
    } catch (e: Exception) {
        Log.e("View", "setTitleClickListener", e)
    }
}

fun Toolbar.setTitleEllipsize(where: TextUtils.TruncateAt) {
    try {
        val field = Toolbar::class.java.getDeclaredField("mTitleTextView")
        field.isAccessible = true
        val textView = field.get(this) as TextView
        textView.ellipsize = where
    } catch (e: Exception) {
        Log.e("View", "setTitleEllipsize", e)
    }
}

/**
 * scaledDensity follows the user's font size setting, so 14 sp at scaledDensity 3.0 gives 42 px.
 */
fun View.sp(sp: Float): Float = sp * resources.displayMetrics.scaledDensity

/*
 * Shows and hides the soft keyboard through InputMethodManager. JvmName makes both functions
 * static methods of a KeyboardUtils class for Java callers.
 */
@file:JvmName("KeyboardUtils")

package com.syvonix.lib.applet.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 隐藏软键盘
 */
@SuppressLint("WrongConstant")
fun hideKeyboard(context: Context) {
    // 关闭键盘
    if (context is Activity && context.currentFocus != null) {
        try {
            // The !! rests on the null check above, although currentFocus is read a second time
            // here.
            val view = context.currentFocus!!
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            view.clearFocus()
            // A flags value of 0 hides the keyboard unconditionally for the focused view's window.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * 显示键盘
 *
 * @param et 焦点['EditText']
 */
@SuppressLint("WrongConstant")
fun showKeyboard(et: EditText) {
    // requestFocus returns false on a view that cannot take focus, so focusability is enabled
    // first.
    et.isFocusable = true
    et.isFocusableInTouchMode = true
    //强制获得焦点
    et.requestFocus()
    val imm = et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // showSoftInput only takes effect on a view that holds focus, which is why requestFocus comes
    // first.
    imm.showSoftInput(et, 0)
}

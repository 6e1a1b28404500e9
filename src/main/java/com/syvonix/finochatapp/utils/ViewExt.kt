package com.syvonix.finochatapp.utils

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

/**
 * True when [v] is a text field and the touch [event] falls outside it, so the soft keyboard
 * should be hidden.
 */
fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
    if (v !is EditText) return false
    val location = IntArray(2)
    v.getLocationInWindow(location)
    val left = location[0]
    val top = location[1]
    return event.x < left || event.x > left + v.width || event.y < top || event.y > top + v.height
}

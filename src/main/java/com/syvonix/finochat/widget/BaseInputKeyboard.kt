package com.syvonix.finochat.widget

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View

import sj.keyboard.widget.EmoticonsEditText
import sj.keyboard.widget.FuncLayout
import sj.keyboard.widget.b

abstract class BaseInputKeyboard(context: Context, attrs: AttributeSet)
    : b(context, attrs), FuncLayout.a {

    protected var mDispatchKeyEventPreImeLock = false

    fun addFuncView(id: Int, view: View) {
        funcLayout.a(id, view)
    }

    fun addFuncView(view: View) {
        funcLayout.a(InputKeyboard.FUNC_TYPE_FUNCTION, view)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            // If the lock is set, this Back press is consumed and the lock cleared. Otherwise an
            // open func panel is closed first, and only then does Back fall through to the default
            // handling.
            KeyEvent.KEYCODE_BACK -> return if (mDispatchKeyEventPreImeLock) {
                mDispatchKeyEventPreImeLock = false
                true
            } else if (funcLayout.isShown) {
                reset()
                true
            } else {
                super.dispatchKeyEvent(event)
            }
            else -> {
            }
        }
        return super.dispatchKeyEvent(event)

    }

    abstract val funcLayout: FuncLayout

    override fun onFuncChange(key: Int) {
        onFuncChangeListener?.onFuncChange(key)
    }

    override fun onSoftKeyboardClosed() {
        super.onSoftKeyboardClosed()
        // If funcLayout.b() is true the panel is reset. Otherwise listeners are told which func
        // key is still current.
        if (funcLayout.b()) {
            reset()
        } else {
            onFuncChange(funcLayout.currentFuncKey)
        }
    }

    override fun onSoftKeyboardHeightChanged(height: Int) {
        funcLayout.b(height)
    }

    override fun onSoftKeyboardPopped(height: Int) {
        super.onSoftKeyboardPopped(height)
        // Listeners get Int.MIN_VALUE rather than a func key while the soft keyboard is showing.
        onFuncChange(Int.MIN_VALUE)
        funcLayout.b(height)
        funcLayout.setVisibility(true)
    }

    override fun onVirtualNavBarClosed() {
        super.onVirtualNavBarClosed()
        val statusBarHeight = getStatusBarHeight()
        Log.i("emotionsKeyboard", "onVirtualNavBarClosed mStatusBarHeight : $statusBarHeight")
        updateMaxParentHeight(mScreenHeight - statusBarHeight)
        requestLayout()
    }

    override fun onVirtualNavBarPopped(virtualBarHeight: Int) {
        super.onVirtualNavBarPopped(virtualBarHeight)
        val statusBarHeight = getStatusBarHeight()
        Log.i("emotionsKeyboard", "onVirtualNavBarPopped mStatusBarHeight : $statusBarHeight")
        // Example: screen 1920, status bar 72, nav bar 126 gives a max parent height of 1722. When
        // the nav bar closes, only the status bar is subtracted.
        updateMaxParentHeight(mScreenHeight - statusBarHeight - getVirtualNavBarHeight())
        requestLayout()
    }

    override fun requestChildFocus(child: View, focused: View) {
        // Focus is refused while w.a.e.a.a returns true for the host. The context must be an
        // Activity, or the cast throws ClassCastException.
        if (w.a.e.a.a(context as Activity)) return
        super.requestChildFocus(child, focused)

    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return !w.a.e.a.a(context as Activity) && super.requestFocus(direction, previouslyFocusedRect)
    }

    fun reset() {
        w.a.e.a.a(this)
        funcLayout.a()
    }

    abstract fun setAdapter(adapter: w.a.a.b?)

    fun showFuncView(index: Int) {
        funcLayout.a(index)
    }

    fun toggleFuncView(key: Int) {
        // The height is refreshed from w.a.e.a.b(context) before toggling, so the panel opens at
        // that height.
        onSoftKeyboardHeightChanged(
                w.a.e.a.b(context))
        funcLayout.a(key, isSoftKeyboardPopped(), emotionEditText)
    }

    fun toggleFuncViewHeight(key: Int, height: Int) {
        onSoftKeyboardHeightChanged(height)
        funcLayout.a(key, isSoftKeyboardPopped(), emotionEditText)
    }

    abstract val emotionEditText: EmoticonsEditText

    var onFuncChangeListener: sj.keyboard.widget.FuncLayout.a? = null
}

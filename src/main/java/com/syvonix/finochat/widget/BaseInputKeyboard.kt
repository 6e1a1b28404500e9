/*
 * Base layout for an input bar that pairs the soft keyboard with a panel of function views held in
 * the subclass's funcLayout. AutoHeightLayout's keyboard events drive the panel. When the keyboard
 * pops, the panel is sized to the keyboard height and Int.MIN_VALUE is reported. When it closes,
 * the panel is either reset or the current func key is reported again. Virtual navigation bar
 * changes recompute the maximum parent height. Back presses close the panel before default
 * handling, and every func change is forwarded to onFuncChangeListener.
 */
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
import sj.keyboard.widget.AutoHeightLayout
import sj.keyboard.utils.EmoticonsKeyboardUtils
import sj.keyboard.adpater.PageSetAdapter

abstract class BaseInputKeyboard(context: Context, attrs: AttributeSet)
    : AutoHeightLayout(context, attrs), FuncLayout.OnFuncChangeListener {

    /**
     * While true, the next back event dispatched here is consumed and the flag cleared; this class
     * never sets it to true.
     */
    protected var mDispatchKeyEventPreImeLock = false

    fun addFuncView(id: Int, view: View) {
        funcLayout.addFuncView(id, view)
    }

    fun addFuncView(view: View) {
        funcLayout.addFuncView(InputKeyboard.FUNC_TYPE_FUNCTION, view)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            // Checked for both the down and the up event of a press, in order: a set lock consumes
            // one event, then an open panel is reset and the event consumed, otherwise default
            // dispatch runs.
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
        // If funcLayout.isOnlyShowSoftKeyboard() is true the panel is reset. Otherwise listeners are told which func
        // key is still current.
        if (funcLayout.isOnlyShowSoftKeyboard()) {
            reset()
        } else {
            onFuncChange(funcLayout.currentFuncKey)
        }
    }

    override fun onSoftKeyboardHeightChanged(height: Int) {
        funcLayout.updateHeight(height)
    }

    override fun onSoftKeyboardPopped(height: Int) {
        super.onSoftKeyboardPopped(height)
        // Int.MIN_VALUE is reported as the func key before the panel is resized to the keyboard
        // height and made visible.
        onFuncChange(Int.MIN_VALUE)
        funcLayout.updateHeight(height)
        funcLayout.setVisibility(true)
    }

    override fun onVirtualNavBarClosed() {
        super.onVirtualNavBarClosed()
        val statusBarHeight = getStatusBarHeight()
        Log.i("emotionsKeyboard", "onVirtualNavBarClosed mStatusBarHeight : $statusBarHeight")
        // Example: with mScreenHeight 2000 and a 60 px status bar, the maximum parent height
        // becomes 1940.
        updateMaxParentHeight(mScreenHeight - statusBarHeight)
        requestLayout()
    }

    override fun onVirtualNavBarPopped(virtualBarHeight: Int) {
        super.onVirtualNavBarPopped(virtualBarHeight)
        val statusBarHeight = getStatusBarHeight()
        Log.i("emotionsKeyboard", "onVirtualNavBarPopped mStatusBarHeight : $statusBarHeight")
        // The navigation bar is subtracted too: 2000 minus 60 minus a 120 px bar gives 1820.
        updateMaxParentHeight(mScreenHeight - statusBarHeight - getVirtualNavBarHeight())
        requestLayout()
    }

    override fun requestChildFocus(child: View, focused: View) {
        // Focus is refused while the host is full screen. The context must be an
        // Activity, or the cast throws ClassCastException.
        if (EmoticonsKeyboardUtils.isFullScreen(context as Activity)) return
        super.requestChildFocus(child, focused)

    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // In full screen, super.requestFocus is never reached; the same Activity cast as in
        // requestChildFocus applies.
        return !EmoticonsKeyboardUtils.isFullScreen(context as Activity) && super.requestFocus(direction, previouslyFocusedRect)
    }

    /**
     * Hides the soft keyboard and every func view; both the back handling and a keyboard close
     * with only-soft-keyboard state come here.
     */
    fun reset() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(this)
        funcLayout.hideAllFuncView()
    }

    abstract fun setAdapter(adapter: PageSetAdapter?)

    fun showFuncView(index: Int) {
        funcLayout.showFuncView(index)
    }

    fun toggleFuncView(key: Int) {
        // The height is refreshed from the stored default keyboard height before toggling, so the panel opens at
        // that height.
        onSoftKeyboardHeightChanged(
                EmoticonsKeyboardUtils.getDefKeyboardHeight(context))
        funcLayout.toggleFuncView(key, isSoftKeyboardPopped(), emotionEditText)
    }

    /**
     * Same as toggleFuncView, but the panel height comes from the caller instead of the stored
     * default.
     */
    fun toggleFuncViewHeight(key: Int, height: Int) {
        onSoftKeyboardHeightChanged(height)
        funcLayout.toggleFuncView(key, isSoftKeyboardPopped(), emotionEditText)
    }

    abstract val emotionEditText: EmoticonsEditText

    var onFuncChangeListener: sj.keyboard.widget.FuncLayout.OnFuncChangeListener? = null
}

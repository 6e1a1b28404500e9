/*
 * A draggable overlay view whose window position lives in mWindowParams. The constructor sets
 * these params to a top-start, wrap-content overlay window just left of the horizontal centre and
 * below the status and action bars. It then installs a touch listener that moves the window by
 * rewriting x and y and calling updateViewLayout. The view must already be added to mWindowManager
 * before it is dragged, because WindowManager throws for a view it does not hold.
 */
package com.syvonix.finochat.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.RelativeLayout

import org.jetbrains.anko.dip
import org.gallarel.androidsdk.util.Log

open class FloatingWindow @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    protected var mWindowManager: WindowManager
    protected var mWindowParams: WindowManager.LayoutParams

    init {
        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mWindowParams = WindowManager.LayoutParams()
        initParams()
        var lastX = 0
        var lastY = 0
        var paramX = 0
        var paramY = 0
        var isHandle = false
        // Drag state lives in locals captured by this listener, so it carries across the events of
        // one gesture.
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isHandle = false
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                    paramX = mWindowParams.x
                    paramY = mWindowParams.y
                }

                MotionEvent.ACTION_MOVE -> {
                    isHandle = true
                    val dx = event.rawX.toInt() - lastX
                    val dy = event.rawY.toInt() - lastY
                    // Position is the window origin at ACTION_DOWN plus the total finger offset:
                    // paramX 300 and a 50 px drag right give x 350.
                    mWindowParams.x = paramX + dx
                    mWindowParams.y = paramY + dy
                    mWindowManager.updateViewLayout(this@FloatingWindow, mWindowParams)
                }

                MotionEvent.ACTION_UP -> {
                    val dx = event.rawX.toInt() - lastX
                    val dy = event.rawY.toInt() - lastY
                    if (Math.abs(dx) < 2 && Math.abs(dy) < 2) {
                        isHandle = false
                    }
                }

            }
            // The return value decides consumption. Any move sets isHandle, so the gesture is
            // consumed and clicks are suppressed. An up within 2 px of the down point clears it so
            // a click can fire: down at (100,100) and up at (101,100) give dx 1 and dy 0, so the
            // event is not consumed.
            isHandle
        }
    }

    private fun actionBarSize(): Int {
        val arr = context.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val height = arr.getDimension(0, 0f).toInt()
        // The typed array must be recycled after reading.
        arr.recycle()
        Log.e(TAG, "actionBarSize:$height")
        return height
    }

    private fun initParams() {
        mWindowParams.run {
            gravity = Gravity.TOP or Gravity.START
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            val dm = DisplayMetrics()
            mWindowManager.defaultDisplay.getMetrics(dm)
            // With a 1080 px wide screen at density 3, x is 540 − 114 = 426; y starts 220 dp below
            // the status and action bars.
            x = dm.widthPixels / 2 - context.dip(38)
            y = statusBarHeight() + actionBarSize() + context.dip(220)

            // TYPE_APPLICATION_OVERLAY exists only from API 26, so older releases fall back to
            // TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE
            }

            // RGBA_8888 gives the window an alpha channel; FLAG_NOT_FOCUSABLE keeps key input
            // going to the window beneath.
            format = PixelFormat.RGBA_8888
            // 设置Window flag
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
    }

    private fun statusBarHeight(): Int {
        var result = 0
        // Looks up the platform status_bar_height dimension by name and keeps 0 if it is not
        // found.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen",
                "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        Log.e(TAG, "statusBarHeight:$result")
        return result
    }

    companion object {
        const val TAG = "FloatingWindow"
    }
}

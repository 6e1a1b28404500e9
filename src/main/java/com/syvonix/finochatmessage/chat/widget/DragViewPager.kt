/*
 * A ViewPager for a media viewer that lets the user drag the current page's view away to close it.
 * Mostly vertical downward drags are taken from the pager. moveView then translates and shrinks
 * the view and fades the black window background. On release, a fast fling or a long drag calls
 * onDragClose; otherwise an animation returns the view. dragState goes from IDLE to DRAGGING at
 * the first moveView and to CLOSING during the return animation, when touches are intercepted and
 * not handled. setCurrentShowView must be called for anything to move, and it also makes a tap on
 * that view close.
 */
package com.syvonix.finochatmessage.chat.widget

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.convo.adapter.ImageVideoViewerAdapter
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DragViewPager : ViewPager, View.OnClickListener {

    /**
     * Told when a drag first moves the view, when the return animation lands, and when the viewer
     * should close: after a fling or long drag, a tap, or a drag released with no offset.
     */
    interface DragEventCallback {

        fun onDragStart()

        fun onDragReset()

        fun onDragClose()
    }

    /**
     * Optional, and every call on it is null-safe, so without it the view still moves but nothing
     * closes.
     */
    private var eventCallback: DragEventCallback? = null

    private var currentShowView: View? = null

    fun setCurrentShowView(currentShowView: View) {
        this.currentShowView = currentShowView
        this.currentShowView?.setOnClickListener(this)
    }

    fun setEventCallback(iAnimClose: DragEventCallback) {
        eventCallback = iAnimClose
    }

    /**
     * The display height in pixels, read at construction; it scales the fade and sets the
     * quarter-screen close distance.
     */
    private var screenHeight = 0

    /**
     * These are raw screen coordinates of the gesture start and serve as the origin for every
     * offset; they are zeroed after the return animation.
     */
    private var downY = 0.0F
    private var downX = 0.0F
    /**
     * Obtained lazily on the first tracked event and recycled by computeYVelocity, so each gesture
     * gets a fresh tracker.
     */
    private var velocityTracker: VelocityTracker? = null

    /**
     * While the pager is mid horizontal page drag (SCROLL_STATE_DRAGGING), onTouchEvent will not
     * start moving the view.
     */
    private var scrollState = ViewPager.SCROLL_STATE_IDLE
    private var dragState = STATE_IDLE

    /**
     * The window starts opaque black so the fade in moveView begins from full black; both
     * constructors do the same setup.
     */
    constructor(context: Context) : super(context) {
        screenHeight = context.resources.displayMetrics.heightPixels
        setWindowBackground(Color.BLACK)
        addOnPageChangeListener(DragPageChangeListener())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        screenHeight = context.resources.displayMetrics.heightPixels
        setWindowBackground(Color.BLACK)
        addOnPageChangeListener(DragPageChangeListener())
    }

    /**
     * This is an inner class so it can write the pager's scrollState.
     */
    inner class DragPageChangeListener : OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
            scrollState = state
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }

    }

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_DRAGGING = 1
        private const val STATE_CLOSING = 2
    }

    /**
     * This only acts for an ImageVideoViewerAdapter with a shown view. A move is taken over when
     * horizontal drift is at most 50 px and downward travel exceeds 50 px. From (100,200) to
     * (130,260), x is 30 and y is 60, so it is intercepted; to (100,240), y is 40, so it is not.
     * Upward drags are never taken.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (dragState == STATE_CLOSING) {
            return true
        }
        if (adapter is ImageVideoViewerAdapter) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.d("DragViewPager", "onInterceptTouchEvent:ACTION_DOWN")
                    downX = ev.rawX
                    downY = ev.rawY
                }
                MotionEvent.ACTION_UP -> {
                    Log.d("DragViewPager", "onInterceptTouchEvent:ACTION_UP")
                }
                MotionEvent.ACTION_MOVE -> {
                    Log.d("DragViewPager", "onInterceptTouchEvent:ACTION_MOVE")
                    // Take over a mostly vertical drag downwards
                    if (currentShowView != null) {
                        val xOffset = abs((ev.rawX - downX).toInt())
                        val yOffset = (ev.rawY - downY).toInt()
                        if (xOffset <= 50 && yOffset > 50)
                            return true
                    }
                }
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (dragState == STATE_CLOSING) {
            return false
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY

                trackVelocity(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                trackVelocity(ev)

                val yOffset = (ev.rawY - downY).toInt()
                // Small downward or any upward motion before a drag has begun goes straight to
                // ViewPager so paging still works.
                if (yOffset <= 50 && dragState != STATE_DRAGGING) {
                    return super.onTouchEvent(ev)
                }

                // Once dragging, the view keeps following the finger even back above the start
                // point, until release.
                if (scrollState != SCROLL_STATE_DRAGGING &&
                        (yOffset > 50 || dragState == STATE_DRAGGING)) {
                    moveView(ev.rawX, ev.rawY, downX, downY)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragState == STATE_DRAGGING) {
                    val currentX = ev.rawX
                    val currentY = ev.rawY
                    val originX = downX
                    val originY = downY
                    // Velocity is in px/s with downward positive, and the distance test uses abs,
                    // so upward counts too. With screenHeight 2000 the limit is 500 px: a slow 600
                    // px drag closes, while 300 px at 800 px/s animates back.
                    if (computeYVelocity() >= 1200 || abs(currentY - originY) > screenHeight / 4) {
                        eventCallback?.onDragClose()
                    } else {
                        animateToPosition(currentX, currentY, originX, originY)
                    }
                }
            }
        }

        // Every event, including a handled release, still reaches ViewPager here.
        return super.onTouchEvent(ev)
    }

    private fun trackVelocity(event: MotionEvent) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker!!.addMovement(event)
    }

    /**
     * Units of 1000 give pixels per second. The tracker is recycled after one read, and the result
     * is 0 when none was obtained.
     */
    private fun computeYVelocity(): Float {
        if (velocityTracker != null) {
            velocityTracker?.computeCurrentVelocity(1000)
            val yVelocity = velocityTracker!!.yVelocity

            resetVelocityTracker()

            return yVelocity
        } else {
            return 0.0f
        }
    }

    private fun resetVelocityTracker() {
        velocityTracker?.clear()
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * CLOSING blocks touches while animating. The Y axis is animated when it changed, else X, and
     * the other coordinate is interpolated by the same fraction so the view returns in a straight
     * line.
     */
    private fun animateToPosition(currentX: Float, currentY: Float,
                                  originX: Float, originY: Float) {
        dragState = STATE_CLOSING

        val animator: ValueAnimator
        val listener: AnimatorUpdateListener
        if (currentY != originY) {
            animator = ValueAnimator.ofFloat(currentY, originY)
            animator.duration = 300
            listener = AnimatorUpdateListener { animation ->
                val targetY = animation.animatedValue as Float
                // This is the fraction of distance still to travel. With currentY 600, originY
                // 200, currentX 150 and originX 100, targetY 400 gives 0.5 and targetX 125.
                val alphaPercent = (targetY - originY) / (currentY - originY)
                val targetX = originX + alphaPercent * (currentX - originX)
                moveView(targetX, targetY, originX, originY)
                // Reset happens on the frame whose value equals the animator's end value. Back in
                // IDLE, the next moveView fires onDragStart again.
                if (targetY == originY) {
                    downY = 0.0f
                    downX = downY
                    dragState = STATE_IDLE

                    eventCallback?.onDragReset()
                }
            }
        } else {
            // With no offset on either axis there is nothing to animate, so the release closes
            // instead.
            if (currentX == originX) {
                eventCallback?.onDragClose()
                return
            }
            animator = ValueAnimator.ofFloat(currentX, originX)
            animator.duration = 300
            listener = AnimatorUpdateListener { animation ->
                val targetX = animation.animatedValue as Float
                val alphaPercent = (targetX - originX) / (currentX - originX)
                val targetY = originY + alphaPercent * (currentY - originY)
                moveView(targetX, targetY, originX, originY)
                if (targetX == originX) {
                    downY = 0.0f
                    downX = downY
                    dragState = STATE_IDLE

                    eventCallback?.onDragReset()
                }
            }
        }
        animator.addUpdateListener(listener)
        animator.start()
    }

    /**
     * Offsets are relative to the origin. Calls during the return animation run in CLOSING, so
     * they fire no onDragStart.
     */
    private fun moveView(currentX: Float, currentY: Float, originX: Float, originY: Float) {
        if (currentShowView == null) {
            return
        }
        if (dragState == STATE_IDLE) {
            eventCallback?.onDragStart()
            dragState = STATE_DRAGGING
        }

        val xOffset = currentX - originX
        val yOffset = currentY - originY
        var alphaPercent = 1.0f
        var touchAlphaPercent = 1.0f
        // Only downward offset fades and shrinks. With screenHeight 2000 and yOffset 500, the
        // scale value is 0.75 and the background value is 1 - 500/1000 = 0.5.
        if (yOffset > 0) {
            alphaPercent = 1.0f - abs(yOffset) / screenHeight
            touchAlphaPercent = 1.0f - abs(yOffset) / (screenHeight / 2)
        }

        com.nineoldandroids.view.ViewHelper.setTranslationX(currentShowView!!, xOffset)
        com.nineoldandroids.view.ViewHelper.setTranslationY(currentShowView!!, yOffset)
        setViewAlpha(alphaPercent)
        Log.d("DragViewPager", "moveView alphaPercent : $touchAlphaPercent")
        setWindowBackground(alphaFromPercent(touchAlphaPercent))
    }

    /**
     * Applies the value as X and Y scale clamped to 0.3..1, so 0.2 becomes 0.3.
     */
    private fun setViewAlpha(alphaPercent: Float) {
        val alpha = min(max(alphaPercent, 0.3f), 1.0f)
        com.nineoldandroids.view.ViewHelper.setScaleX(currentShowView!!, alpha)
        com.nineoldandroids.view.ViewHelper.setScaleY(currentShowView!!, alpha)
    }

    /**
     * Falls back to this view's rootView when no activity window is available.
     */
    private fun setWindowBackground(color: Int) {
        val window = (context as Activity?)?.window
        (window?.decorView ?: rootView).setBackgroundColor(color)
    }

    /**
     * Clamps to 0..1, scales by 255 with truncation and returns black at that alpha; 0.5 gives
     * alpha 127.
     */
    private fun alphaFromPercent(alphaPercent: Float): Int {
        var alphaPercent = alphaPercent
        alphaPercent = min(1.0f, max(0.0f, alphaPercent))
        val alpha = (alphaPercent * 255).toInt()
        return Color.argb(alpha, 0, 0, 0)
    }

    /**
     * A tap on the shown view closes immediately.
     */
    override fun onClick(v: View) {
        eventCallback?.onDragClose()
    }

}

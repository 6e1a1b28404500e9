/*
 * Animates a SubsamplingScaleImageView's zoom during a shared element transition, driven by the
 * view's layout bounds. The start and end captures both store the view's bounds under one key.
 * createAnimator turns those bounds and the source image size into a start and end scale, with a
 * fixed center. It then builds a ValueAnimator whose update listener pushes each frame's values
 * into the view. When any input is missing or has a zero size, it returns no animator and the view
 * is left as it is.
 */
package com.syvonix.finochatmessage.chat.widget

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.transition.Transition
import android.transition.TransitionValues
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * SubsamplingScaleImageView在共享元素转换时执行缩放转换动画.
 */
@TargetApi(21)
class SSIVSharedElementTransition(context: Context, attrs: AttributeSet) :
    Transition(context, attrs) {
    /**
     * These keys name the captured bounds, and also the animated values that the listener reads
     * back by the same names.
     */
    companion object {
        private const val PROP_NAME_RECT = "prop:transition:rect"
        private const val PROP_NAME_SCALE = "prop:transition:scale"
        private const val PROP_NAME_CENTER_X = "prop:transition:center_x"
        private const val PROP_NAME_CENTER_Y = "prop:transition:center_y"
    }

    /**
     * createAnimator still checks the view type with a safe cast and returns null for anything
     * else.
     */
    init {
        addTarget(SubsamplingScaleImageView::class.java)
    }

    /**
     * The bounds are the view's left, top, right and bottom, so start and end are compared in the
     * same terms.
     */
    private fun captureValues(transitionValues: TransitionValues?) {
        transitionValues?.let {
            it.values[PROP_NAME_RECT] = Rect(
                it.view.left,
                it.view.top,
                it.view.right,
                it.view.bottom
            )
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues?) {
        captureValues(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues?) {
        captureValues(transitionValues)
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Returning null means the framework runs no animation for this view.
        if (startValues == null || endValues == null) {
            return null
        }

        val startView = startValues.view as? SubsamplingScaleImageView
            ?: return null

        // These source image dimensions are used as divisors below, so a size of zero or less, as
        // before an image is loaded, skips the animation.
        val sWidth = startView.sWidth
        val sHeight = startView.sHeight
        if (sWidth <= 0 || sHeight <= 0) {
            return null
        }

        val startRect =
            startValues.values[PROP_NAME_RECT] as Rect
        val startWidth = startRect.width()
        val startHeight = startRect.height()
        if (startWidth <= 0 || startHeight <= 0) {
            return null
        }

        val endRect =
            endValues.values[PROP_NAME_RECT] as Rect
        val endWidth = endRect.width()
        val endHeight = endRect.height()
        if (endWidth <= 0 || endHeight <= 0) {
            return null
        }

        // When the view shrinks in both dimensions and has no tag, it is hidden at once; a
        // non-null tag keeps it visible.
        if (startRect.width() > endRect.width() &&
            startRect.height() > endRect.height() &&
            startView.tag == null
        ) {
            startView.visibility = View.GONE
        }

        // Scale is view width over source width, so height plays no part. For example, with sWidth
        // 1000, a start width of 500 and an end width of 200, the scale runs from 0.5 to 0.2.
        val startScale = startWidth.toFloat() / sWidth
        val endScale = endWidth.toFloat() / sWidth

        // Start and end centers are both the source midpoint, so only the scale changes over the
        // animation.
        val startCenterX = sWidth / 2f
        val endCenterX = sWidth / 2f

        val startCenterY = sHeight / 2f
        val endCenterY = sHeight / 2f

        val scalePvh = PropertyValuesHolder.ofFloat(
            PROP_NAME_SCALE,
            startScale, endScale
        )
        val centerXPvh = PropertyValuesHolder.ofFloat(
            PROP_NAME_CENTER_X,
            startCenterX, endCenterX
        )
        val centerYPvh = PropertyValuesHolder.ofFloat(
            PROP_NAME_CENTER_Y,
            startCenterY, endCenterY
        )
        return ValueAnimator.ofPropertyValuesHolder(
            scalePvh,
            centerXPvh,
            centerYPvh
        ).apply {
            addUpdateListener(ScaleAnimatorListener(startView))
        }
    }

    /**
     * On each frame, this reads the three animated values by key and applies them together through
     * setScaleAndCenter.
     */
    private class ScaleAnimatorListener(val view: SubsamplingScaleImageView) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val scale = animation.getAnimatedValue(PROP_NAME_SCALE) as Float
            val centerX = animation.getAnimatedValue(PROP_NAME_CENTER_X) as Float
            val centerY = animation.getAnimatedValue(PROP_NAME_CENTER_Y) as Float
            view.setScaleAndCenter(scale, PointF(centerX, centerY))
        }
    }

}

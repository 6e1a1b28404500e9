/*
 * Copies each animation frame's color pair into a bubble shape, the first value as fill and the
 * second as stroke, then redraws the drawable.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.animation.ValueAnimator

import com.syvonix.finochat.modules.custom.BubbleDrawable
import com.syvonix.finochat.modules.custom.BubbleShape

internal class ColorAnimatorListener(private val shape: BubbleShape, private val drawable: BubbleDrawable) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        (animation.animatedValue as Pair<Int, Int>)
                .let {
                    shape.solidColor = it.first
                    shape.strokeColor = it.second
                    // Changing the shape's colors does not redraw by itself, so the drawable is
                    // invalidated on every frame.
                    drawable.invalidateSelf()
                }
    }

}

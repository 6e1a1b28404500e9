/*
 * Interpolates a pair of ARGB colors for a ValueAnimator by running the wrapped ArgbEvaluator on
 * the first and on the second color at the same fraction.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.animation.ArgbEvaluator
import android.animation.TypeEvaluator

internal class ColorEvaluator(private val evaluator: ArgbEvaluator) : TypeEvaluator<Pair<Int, Int>> {
    override fun evaluate(fraction: Float, startValue: Pair<Int, Int>, endValue: Pair<Int, Int>): Pair<Int, Int> {
        return Pair(evaluator.evaluate(fraction, startValue.first, endValue.first) as Int, evaluator.evaluate(fraction, startValue.second, endValue.second) as Int)
    }
}

/*
 * Builds styled Android text by wrapping a character sequence in a SpannableStringBuilder and
 * attaching span objects over index ranges. Each styling method first evaluates its text lambda,
 * then hands the ranges to the private span helper, which attaches one span per range and covers
 * the whole text when no range is given. The regex overload of color gets its ranges from rangeOf,
 * and unaryPlus and plus let the results be built and joined with operators.
 */
package com.syvonix.finochat.components.text

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.DrawableMarginSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.View

class SpannableContext {

    // Ranges hold the exclusive end index in IntRange.last
    fun CharSequence.rangeOf(regex: String): Array<IntRange> = if (regex.isEmpty()) {
        emptyArray()
    } else {
        // Regex match ranges are inclusive, so one is added to the last index; for example "ab"
        // found in "xab" gives 1..2, which becomes 1..3.
        Regex(regex).findAll(this)
            .map { IntRange(it.range.first, it.range.last + 1) }
            .filter { it.isEmpty().not() }
            .toList()
            .toTypedArray()
    }

    /**
     * Wrapping the text as a builder lets the plus operator below join pieces with +.
     */
    operator fun CharSequence.unaryPlus(): SpannableStringBuilder {
        return SpannableStringBuilder.valueOf(this)
    }

    /**
     * Appends in place and returns the receiver, so the left operand itself is changed.
     */
    operator fun SpannableStringBuilder.plus(other: CharSequence): SpannableStringBuilder {
        this.append(other)
        return this
    }


    fun span(span: Any, text: CharSequence, vararg ranges: IntRange = arrayOf(IntRange(0, text.length))): SpannableStringBuilder =
        span(text, *ranges) { span }

    // A span object marks one range only, as a second setSpan moves it, so newSpan makes a new
    // one for each range.
    private fun span(text: CharSequence, vararg ranges: IntRange, newSpan: () -> Any): SpannableStringBuilder {
        return SpannableStringBuilder.valueOf(text).apply {
            // An explicitly empty range array, such as one produced by rangeOf, also falls back to
            // the full text.
            val ranges = if (ranges.isEmpty()) arrayOf(IntRange(0, text.length)) else ranges
            ranges.forEach {
                // With exclusive-exclusive flags, text later inserted exactly at either edge of a
                // range is not covered by the span.
                setSpan(newSpan(), it.first, it.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    fun url(url: String, vararg ranges: IntRange, text: () -> CharSequence) =
        span(text(), *ranges) { URLSpan(url) }

    /**
     * Because underline comes before the vararg, ranges can be passed by position only if
     * underline is given too.
     */
    fun click(
        click: (View) -> Unit,
        underline: Boolean = true,
        vararg ranges: IntRange,
        text: () -> CharSequence
    ): SpannableStringBuilder {
        return span(text(), *ranges) {
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    click.invoke(widget)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // The super call sets the usual link styling, and the line after it then
                    // overrides only the underline flag.
                    super.updateDrawState(ds)
                    ds.isUnderlineText = underline
                }
            }
        }
    }

    fun bold(vararg ranges: IntRange, text: () -> CharSequence) =
        span(text(), *ranges) { StyleSpan(Typeface.BOLD) }

    fun italic(vararg ranges: IntRange, text: () -> CharSequence) =
        span(text(), *ranges) { StyleSpan(Typeface.ITALIC) }

    fun background(
        color: Int,
        vararg ranges: IntRange,
        text: () -> CharSequence
    ): SpannableStringBuilder = span(text(), *ranges) { BackgroundColorSpan(color) }

    fun color(color: Int, regex: String, text: () -> CharSequence): SpannableStringBuilder {
        val str = text()
        // If rangeOf finds no ranges, the helper's fallback colors the whole text.
        return span(str, *str.rangeOf(regex)) { ForegroundColorSpan(color) }
    }

    fun color(color: Int, vararg ranges: IntRange, text: () -> CharSequence) =
        span(text(), *ranges) { ForegroundColorSpan(color) }

    fun drawableMargin(
        drawable: Drawable,
        padding: Int,
        vararg ranges: IntRange,
        text: () -> CharSequence
    ): SpannableStringBuilder {
        // Each range gets its own DrawableMarginSpan, but all of them share the same drawable
        // instance.
        return span(text(), *ranges) { DrawableMarginSpan(drawable, padding) }
    }

}

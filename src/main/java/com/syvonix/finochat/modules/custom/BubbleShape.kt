/*
 * Builds chat-bubble drawables from BubbleShape and BubbleDrawable, with the arrow pointing right
 * when isHost is true and left otherwise. The state-list builder makes a second shape by cloning
 * the first and giving it a darker fill, then maps pressed and selected states to that shape. The
 * two-argument overload reads the host or guest colors from theme attributes, sets a 0.3dp stroke
 * and passes everything to the full builder.
 */
package com.syvonix.finochat.modules.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.utility.utils.attrColor
import org.jetbrains.anko.dip

fun bubbleDrawable(context: Context, solidColor: Int, strokeColor: Int, strokeWidth: Int, isHost: Boolean): BubbleDrawable {
    val arrowDirection = if (isHost) BubbleShape.ArrowDirection.RIGHT else BubbleShape.ArrowDirection.LEFT
    val bubbleShape = BubbleShape(context, arrowDirection, solidColor, strokeColor, strokeWidth)
    return BubbleDrawable(context, bubbleShape)
}

/**
 * The pressed fill keeps alpha and scales each RGB channel by 0.9, truncating, so a red channel of
 * 200 becomes 180.
 */
fun bubbleStateListDrawable(context: Context, solidColor: Int, strokeColor: Int, strokeWidth: Int, isHost: Boolean, isPressed: Boolean = true): StateListDrawable {
    // Slightly darker fill for the pressed/selected states
    val pressedSolidColor = Color.argb(
            Color.alpha(solidColor),
            (Color.red(solidColor) * 0.9f).toInt(),
            (Color.green(solidColor) * 0.9f).toInt(),
            (Color.blue(solidColor) * 0.9f).toInt()
    )

    val arrowDirection = if (isHost) BubbleShape.ArrowDirection.RIGHT else BubbleShape.ArrowDirection.LEFT
    val bubbleShape = BubbleShape(context, arrowDirection, solidColor, strokeColor, strokeWidth)
    // setSolidColor is called only on the clone, so bubbleShape keeps solidColor as passed.
    val pressedBubbleShape = bubbleShape.clone()
    pressedBubbleShape.setSolidColor(pressedSolidColor)
    val bubbleDrawable = BubbleDrawable(context, bubbleShape)
    val pressedDrawable = BubbleDrawable(context, pressedBubbleShape)

    return StateListDrawable().apply {
        if (isPressed) {
            addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        }
        // StateListDrawable uses the first matching entry, so the empty state set must come last
        // as the fallback; selected still uses the darker drawable when isPressed is false.
        addState(intArrayOf(android.R.attr.state_selected), pressedDrawable)
        addState(intArrayOf(), bubbleDrawable)
    }
}

fun bubbleStateListDrawable(context: Context, isHost: Boolean): StateListDrawable {
    // A 0.3dp stroke converted to pixels.
    val strokeWidth = context.dip(0.3f)
    val solidColor = attrColor(context, if (isHost) R.attr.Bubble_Host_solid_color else R.attr.Bubble_Guest_solid_color)
    val strokeColor = attrColor(context, if (isHost) R.attr.Bubble_Host_stroke_color else R.attr.Bubble_Guest_stroke_color)
    return bubbleStateListDrawable(context, solidColor, strokeColor, strokeWidth, isHost)
}

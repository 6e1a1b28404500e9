/*
 * Builds a vertical RecyclerView divider decoration whose line is drawn by dividerDrawable from a
 * height, color and margin.
 */
package com.syvonix.finochat.components.recyclerview

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.DividerItemDecoration
import com.syvonix.finochat.components.graphics.dividerDrawable
import org.jetbrains.anko.dip

/**
 * The default height and margin are converted from dip to pixels for the given context.
 */
fun dividerItemDecoration(
    context: Context,
    height: Int = context.dip(0.5f),
    color: Int = Color.parseColor("#d8d8da"),
    margin: Int = context.dip(10)
): DividerItemDecoration {
    val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    // setDrawable replaces the decoration's default divider with this drawable; height, color and
    // margin pass through unchanged.
    decoration.setDrawable(
        dividerDrawable(
            height,
            color,
            margin
        )
    )
    return decoration
}

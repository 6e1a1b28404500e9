/*
 * Scroll container that measures any direct child whose view tree holds a RecyclerView in its own
 * way, using the recursive search below. Every other child goes through NestedScrollView's default
 * margin-aware measurement.
 */
package com.syvonix.finocustomerservice.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

open class SmartNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    // Depth-first search for the first RecyclerView in the given view tree
    private fun findRecyclerView(view: View?): RecyclerView? {
        if (view is RecyclerView) {
            return view
        } else if (view is ViewGroup) {
            for (index in 0..view.childCount) {
                val v = findRecyclerView(view.getChildAt(index))
                if (v != null) {
                    return v
                }
            }
        }
        return null
    }

    override fun measureChildWithMargins(
        child: View?,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        // The search reruns on every measure pass and stops at the first RecyclerView it meets.
        if (findRecyclerView(child) != null) {
            // The cast throws if the child's params are not MarginLayoutParams.
            val lp = child?.layoutParams as MarginLayoutParams
            // The width spec is the parent's unchanged, ignoring widthUsed. The height is AT_MOST
            // the child's vertical margins, so 8 top and 8 bottom give AT_MOST 16.
            child?.measure(
                parentWidthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                    lp.topMargin + lp.bottomMargin,
                    MeasureSpec.AT_MOST
                )
            )
        } else {
            super.measureChildWithMargins(
                child,
                parentWidthMeasureSpec,
                widthUsed,
                parentHeightMeasureSpec,
                heightUsed
            )
        }
    }
}

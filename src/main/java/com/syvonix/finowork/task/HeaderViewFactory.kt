/*
 * Builds the section header row as a full-width TextView 32dp tall, with fixed colors, top and
 * left padding and one constant label, so header rows need no later binding.
 */
package com.syvonix.finowork.task

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView

import org.jetbrains.anko.dip

internal class HeaderViewFactory : (ViewGroup) -> TextView {

    companion object {
        val INSTANCE = HeaderViewFactory()
    }

    override operator fun invoke(parent: ViewGroup): TextView {
        return TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dip(32)
            )
            textSize = 15f
            setBackgroundColor(Color.parseColor("#f6f6f6"))
            setTextColor(Color.parseColor("#b3030d1e"))
            setPadding(dip(16), dip(12), 0, 0)

            text = "已完成的"
        }
    }

}

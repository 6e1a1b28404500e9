package com.syvonix.finocustomerservice.widget

import android.os.Handler
import android.os.Looper
import android.widget.TextSwitcher

/**
 * Rolls a TextSwitcher through the given texts, one every three seconds, starting with the first;
 * it stops by itself once the switcher leaves its window. (cs-market's discover notices)
 */
class TextSwitcherAnimator(private val switcher: TextSwitcher, private val texts: List<String>) {

    private val handler = Handler(Looper.getMainLooper())
    private var index = 0

    private val next = object : Runnable {
        override fun run() {
            if (texts.isEmpty()) return
            switcher.setText(texts[index % texts.size])
            index++
            if (texts.size > 1 && (index == 1 || switcher.isAttachedToWindow)) handler.postDelayed(this, 3000)
        }
    }

    fun start() {
        handler.removeCallbacks(next)
        index = 0
        next.run()
    }
}

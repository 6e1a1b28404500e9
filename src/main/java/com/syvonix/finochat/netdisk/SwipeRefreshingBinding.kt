/*
 * Adapts a SwipeRefreshLayout into a Boolean callback: invoking it with true shows the refresh
 * indicator, and false hides it.
 */
package com.syvonix.finochat.netdisk

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class SwipeRefreshingBinding(
    private val layout: SwipeRefreshLayout
) : (Boolean) -> Unit {
    override operator fun invoke(isRefreshing: Boolean) {
        applyRefreshing(isRefreshing)
    }

    private fun applyRefreshing(isRefreshing: Boolean) {
        layout.isRefreshing = isRefreshing
    }
}

/*
 * Reloads the task list when the user pulls to refresh.
 */
package com.syvonix.finowork.task

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RefreshListener(private val listInvalidator: ListInvalidator) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        listInvalidator()
    }
}

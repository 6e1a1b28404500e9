/*
 * Forces a reload by invalidating the DataSource behind the adapter's current PagedList; if there
 * is no adapter or no list yet, nothing happens.
 */
package com.syvonix.finowork.task

import androidx.paging.PagedListAdapter

import kotlinx.android.synthetic.main.activity_task.*

internal class ListInvalidator(private val activity: TaskActivity) : () -> Unit {
    override fun invoke() {
        activity.recyclerview.adapter.let {
            (it as PagedListAdapter<*, *>?)?.currentList?.dataSource?.invalidate()
        }

    }
}

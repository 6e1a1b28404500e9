/*
 * Shows one search filter by name. Tapping it asks the hosting screen to search within that
 * filter's type.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.listener.SearchListener as SearchActionListener
import com.syvonix.finochat.finosearch.model.SearchFilter
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

class SearchFilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val nameView = itemView.findViewById<TextView>(R.id.tv_name)
    private val listener: SearchActionListener

    init {
        // The listener is cast once at construction, so the hosting Context must implement
        // SearchListener before any row of this kind is created.
        listener = itemView.context as SearchActionListener
    }

    @SuppressLint("CheckResult")
    fun bind(filter: SearchFilter) {
        nameView.text = filter.name

        // Ignore repeated taps within one second
        RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // Only the filter's type is passed on; its display name is used only for the
                // label.
                listener.onSearchSpecific(filter.type)
            }
    }
}

/*
 * Declares the contract through which a RecyclerView adapter hands view-type lookup, holder
 * creation and binding to registered item definitions for data of type D. Each item overload
 * registers a holder builder or plain holder, a bind callback, and optional payload-bind and click
 * callbacks, with a predicate over the data item that defaults to matching everything. The first
 * overload takes a view factory, and the other two take an Int instead.
 */
package com.syvonix.finochat.components.recyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface AdapterDelegate<D> {

    fun getItemViewType(position: Int): Int
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    /**
     * Partial-bind variant that receives the payloads RecyclerView passes with change
     * notifications.
     */
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>)

    /**
     * The type predicate defaults to true for every item; onBindPayload and onClick may be left
     * null.
     */
    fun <VH : RecyclerView.ViewHolder> item(itemView: (ViewGroup) -> View,
                                            holder: (View) -> VH,
                                            onBind: (VH, D, Int) -> Unit,
                                            onBindPayload: ((VH, Any, D, Int) -> Unit)? = null,
                                            onClick: ((VH, D, Int) -> Unit)? = null,
                                            type: (D) -> Boolean = {true})

    fun <VH : RecyclerView.ViewHolder> item(position: Int,
                                            holder: (View) -> VH,
                                            onBind: (VH, D, Int) -> Unit,
                                            onBindPayload: ((VH, Any, D, Int) -> Unit)? = null,
                                            onClick: ((VH, D, Int) -> Unit)? = null,
                                            type: (D) -> Boolean = {true})

    /**
     * With no holder factory, every callback receives a plain RecyclerView.ViewHolder.
     */
    fun item(position: Int,
             onBind: (RecyclerView.ViewHolder, D, Int) -> Unit,
             onBindPayload: ((RecyclerView.ViewHolder, Any, D, Int) -> Unit)? = null,
             onClick: ((RecyclerView.ViewHolder, D, Int) -> Unit)? = null,
             type: (D) -> Boolean = {true})

}

package com.syvonix.finochat.components.recyclerview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

// The forms of item() the screens call (binders and clicks with the holder as receiver, or under
// other names), handed to AdapterDelegate's own item().

fun <D, VH : RecyclerView.ViewHolder> AdapterDelegate<D>.item(
    viewFactory: (ViewGroup) -> View,
    holderFactory: (View) -> VH,
    binder: VH.(D, Int) -> Unit,
    itemClickListener: (VH.(D, Int) -> Unit)? = null
) = item(viewFactory, holderFactory, { h: VH, d: D, i: Int -> h.binder(d, i) }, null,
    itemClickListener?.let { c -> { h: VH, d: D, i: Int -> h.c(d, i) } })

@JvmName("itemOfHolder")
fun <D, VH : RecyclerView.ViewHolder> AdapterDelegate<D>.item(
    layoutId: Int,
    holderFactory: (View) -> VH,
    bind: VH.(D, Int) -> Unit,
    onItemClick: (VH.(D, Int) -> Unit)? = null
) = item(layoutId, holderFactory, { h: VH, d: D, i: Int -> h.bind(d, i) }, null,
    onItemClick?.let { c -> { h: VH, d: D, i: Int -> h.c(d, i) } })

@JvmName("itemOfHolderFiltered")
fun <D, VH : RecyclerView.ViewHolder> AdapterDelegate<D>.item(
    layoutId: Int,
    holderFactory: (View) -> VH,
    bind: VH.(D, Int) -> Unit,
    filter: (D) -> Boolean
) = item(layoutId, holderFactory, { h: VH, d: D, i: Int -> h.bind(d, i) }, null, null, filter)

@JvmName("itemBound")
fun <D> AdapterDelegate<D>.item(
    layoutId: Int,
    bind: RecyclerView.ViewHolder.(D, Int) -> Unit,
    clickTo: (RecyclerView.ViewHolder.(D, Int) -> Unit)? = null
) = item(layoutId, { h: RecyclerView.ViewHolder, d: D, i: Int -> h.bind(d, i) }, null,
    clickTo?.let { c -> { h: RecyclerView.ViewHolder, d: D, i: Int -> h.c(d, i) } })

/** The list divider of dividerItemDecoration(context) with its defaults. */
fun Context.dividerItemDecoration(): DividerItemDecoration = dividerItemDecoration(this)

/** The type predicate given right after the layout (the discover feed's lists). */
@JvmName("itemTypedFirst")
fun <D> AdapterDelegate<D>.item(
    layoutId: Int,
    type: (D) -> Boolean,
    onBind: (RecyclerView.ViewHolder, D, Int) -> Unit,
    onBindPayload: ((RecyclerView.ViewHolder, Any, D, Int) -> Unit)? = null,
    onClick: ((RecyclerView.ViewHolder, D, Int) -> Unit)? = null
) = item(layoutId, onBind, onBindPayload, onClick, type)

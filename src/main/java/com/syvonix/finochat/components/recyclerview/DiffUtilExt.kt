package com.syvonix.finochat.components.recyclerview

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

// The Kotlin form of DiffUtilKt's function, as the Kotlin callers call it.

fun dispatchChanges(adapter: RecyclerView.Adapter<*>, callback: DiffUtil.Callback) = DiffUtilKt.dispatchChanges(adapter, callback)

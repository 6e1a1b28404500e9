package com.syvonix.finochat.widget

import android.content.Context
import android.view.View

// The Kotlin form (an extension) of RoomFuncKt's createNoticeFuncView, as the Kotlin callers call it.

fun Context.createNoticeFuncView(itemClickListener: (FuncType) -> Unit): View =
    RoomFuncKt.createNoticeFuncView(this, itemClickListener)

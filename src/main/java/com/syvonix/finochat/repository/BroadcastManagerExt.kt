@file:JvmName("BroadcastManagerExtKt")

package com.syvonix.finochat.repository

import android.content.Context

/** Kotlin form of BroadcastManagerKt.sendBroadcast, which its Kotlin callers call as an extension. */
fun Context.sendBroadcast(action: String, extraName: String, extra: String) =
    BroadcastManagerKt.sendBroadcast(this, action, extraName, extra)

package com.syvonix.finochat.utils

import android.widget.TextView

// The Kotlin form (an extension) of FederationUtilKt's externalMark, as the Kotlin callers call it.

fun TextView.externalMark(userId: String?): Boolean = FederationUtilKt.externalMark(this, userId)

@JvmName("externalMarkOn")
fun externalMark(textView: TextView?, userId: String?): Boolean = FederationUtilKt.externalMark(textView, userId)

package com.syvonix.finochatapp.utils

import android.app.Activity
import android.content.Context

// Kotlin callers import these as functions; the Java class BuryUtilKt holds them.

fun buryLoginSuccess(content: String) = BuryUtilKt.buryLoginSuccess(content)

fun locate(activity: Activity) = BuryUtilKt.locate(activity)

fun location(context: Context): String = BuryUtilKt.location(context)

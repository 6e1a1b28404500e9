package com.syvonix.finochat.components.content

import android.app.Activity

// The Kotlin forms (extensions) of ActivityKt's functions, as the Kotlin callers call them.

fun Activity.isBaseActivity(): Boolean = ActivityKt.isBaseActivity(this)

package com.syvonix.finochat.components.view

import android.view.Window

// The Kotlin forms (extensions) of WindowKt's functions, as the Kotlin callers call them.

fun Window.clearDarkBackground() = WindowKt.clearDarkBackground(this)

fun Window.darkenBackground(alpha: Float) = WindowKt.darkenBackground(this, alpha)

package com.syvonix.finochat.components.text

// The Kotlin form (an extension) of FileFormatKt's function, as the Kotlin callers call it.

fun Long.formatFileSize(): String = FileFormatKt.formatFileSize(this)

package com.syvonix.finochat.components.text

// The Kotlin form (an extension) of FileFormatKt's function, as the Kotlin callers call it.

fun Long.formatFileSize(): String = FileFormatKt.formatFileSize(this)

// The getter forms of StringExt's fileExt, as the Kotlin callers call them.

fun String.getFileExt(): String? = fileExt

@JvmName("fileExtOf")
fun getFileExt(name: String): String? = name.fileExt

/** The Java function's form, as Kotlin callers that pass the size call it. */
@JvmName("formatSize")
fun formatFileSize(size: Long): String = FileFormatKt.formatFileSize(size)

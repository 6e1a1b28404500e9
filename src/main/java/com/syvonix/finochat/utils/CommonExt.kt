package com.syvonix.finochat.utils

// The setter form of CommonKt's consultTime, as the Kotlin callers call it.

@JvmName("setConsultTimeOf")
fun setConsultTime(time: Long?) {
    consultTime = time
}

package com.syvonix.finochat.repository.matrix

/** Kotlin form of UserKt's static, as Kotlin callers import it. */
fun isFcid(userId: String?) = UserKt.isFcid(userId)

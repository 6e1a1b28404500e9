package com.syvonix.finochat.components.utils.gson

import com.google.gson.Gson
import com.google.gson.JsonElement

// The Kotlin forms (a property and extensions) of GsonKt's functions, as the Kotlin callers call them.

val gson: Gson
    get() = GsonKt.getGson()

fun JsonElement?.asString(): String? = GsonKt.asString(this)

fun Any.toJson(): String = GsonKt.toJson(this)

@JvmName("getGsonOf")
fun getGson(): Gson = GsonKt.getGson()

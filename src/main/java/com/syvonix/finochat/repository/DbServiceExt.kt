@file:JvmName("DbServiceKt")

package com.syvonix.finochat.repository

import com.google.gson.Gson

/** The Gson the database converters (ListConvert, MapConvert) read and write their columns with. */
@JvmField
val gson = Gson()

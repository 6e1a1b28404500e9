/*
 * Extensions that check whether a JSONObject has zero keys and encode its text form as bytes.
 */
@file:JvmName("JsonKt")

package com.syvonix.lib.applet.display

import org.json.JSONObject

internal val JSONObject.isEmpty: Boolean
    get() = length() < 1

internal fun JSONObject.toByteArray(): ByteArray = toString().toByteArray()

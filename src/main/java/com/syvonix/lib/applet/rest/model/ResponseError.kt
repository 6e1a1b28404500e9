package com.syvonix.lib.applet.rest.model

import com.google.gson.Gson

/** The body of a refused runtime request: an error code (such as FS_APP_PAY_EXPIRE) and its text. */
data class ResponseError(val errcode: String?, val error: String?)

/** Parses a refused request's body; null when it is empty or no JSON. */
fun getResponseError(body: String?): ResponseError? =
    try {
        Gson().fromJson(body, ResponseError::class.java)
    } catch (e: Exception) {
        null
    }

/*
 * Generic API envelope; success means errcode "OK" and non-null data.
 */
package com.syvonix.lib.applet.rest.model

data class Response<T>(
    val errcode: String,
    val error: String,
    val data: T
) {
    fun isOk(): Boolean = errcode == "OK" && data != null
}

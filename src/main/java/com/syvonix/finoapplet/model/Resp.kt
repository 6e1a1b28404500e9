/*
 * Wraps a typed payload with an error code and message string.
 */
package com.syvonix.finoapplet.model

data class Resp<out T> (
    val errcode: String,
    val error: String,
    val data: T
)

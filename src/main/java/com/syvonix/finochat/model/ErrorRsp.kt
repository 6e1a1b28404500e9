/*
 * Has the same three string fields as CommonRsp but is a separate type.
 */
package com.syvonix.finochat.model

data class ErrorRsp(
        val errcode: String,
        val error: String,
        val service: String
)

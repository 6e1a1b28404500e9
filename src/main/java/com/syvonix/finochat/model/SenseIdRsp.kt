/*
 * Wraps one senseId string as an immutable value with data class equality.
 */
package com.syvonix.finochat.model

data class SenseIdRsp(
        val senseId: String
)

/*
 * Request naming the caller and callee IDs for placing a call.
 */
package com.syvonix.finocustomerservice.model

data class DialReq(
    val callerId: String,
    val calleeId: String
)

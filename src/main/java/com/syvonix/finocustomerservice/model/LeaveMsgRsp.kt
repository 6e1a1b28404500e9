/*
 * Holds a single order identifier string as its only field.
 */
package com.syvonix.finocustomerservice.model

data class LeaveMsgRsp (
    val orderId: String
)

/*
 * Request data pairing an order id with a staff id and token.
 */
package com.syvonix.finocustomerservice.model

data class GrabOrderReq(val orderId: String, val staffId: String, val token: String)

/*
 * Immutable holder of a nullable orderId plus ranking, timeout and staffOnline values.
 */
package com.syvonix.finocustomerservice.model

data class RequestDispatchOrderRsp(val orderId: String?, val ranking: Int, val timeout: Long, val staffOnline: Int)

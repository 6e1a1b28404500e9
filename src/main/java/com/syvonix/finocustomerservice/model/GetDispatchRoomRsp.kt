/*
 * Response data holding a room id and an order id, both non-null.
 */
package com.syvonix.finocustomerservice.model

data class GetDispatchRoomRsp(val roomId: String, val orderId: String)

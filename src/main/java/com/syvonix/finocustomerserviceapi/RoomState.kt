/*
 * Value-equal record where filter is required and the other three fields accept null.
 */
package com.syvonix.finocustomerserviceapi

data class RoomState(
        val filter: String,
        val dispatchState: String?,
        val orderId: String?,
        val acceptRoomId: String?
)

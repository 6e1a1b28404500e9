/*
 * Holds the dispatch, order and room fields of an account's state; every field may be null.
 */
package com.syvonix.finocustomerserviceapi

data class AccountDataState(
    val dispatchState: String?,
    val questionType: String?,
    val orderId: String?,
    val from: String?,
    val dispatchRoomId: String?,
    val acceptRoomId: String?,
    val staffId: String?
)

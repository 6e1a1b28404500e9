/*
 * Groups account state, room state and room identifiers into one compensation request.
 */
package com.syvonix.finocustomerserviceapi

data class CompensateStateReq(
    val accountDataState: AccountDataState?,
    val roomState: RoomState?,
    val roomId: String?,
    val fcid: String?
)

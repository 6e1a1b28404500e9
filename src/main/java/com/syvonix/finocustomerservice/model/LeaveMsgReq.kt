/*
 * Groups a question with room, retail and contact fields; location defaults to null.
 */
package com.syvonix.finocustomerservice.model

data class LeaveMsgReq (
    val question: String,
    val roomId: String,
    val retailId: String,
    val phone: String,
    val location: Location? = null,
    val email: String?
)

/*
 * Carries a user id and a qrcode flag, both required.
 */
package com.syvonix.finochatmessage.model

data class JoinChannelReq(
    val user_id: String,
    val qrcode:Boolean
)

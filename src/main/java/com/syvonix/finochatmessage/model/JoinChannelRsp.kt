/*
 * Returns a room id and an integer status, while alias and message may be null.
 */
package com.syvonix.finochatmessage.model

data class JoinChannelRsp (
        val room_id:String,
        val roomAlias:String?,
        val status:Int,
        val message:String?
    )

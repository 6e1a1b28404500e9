package com.syvonix.finochatmessage.model

import com.syvonix.finochatmessage.creation.model.CreationContent

/**
 * The channel REST models (api/ChannelService) beside JoinChannelReq/JoinChannelRsp.
 */

/** Asks for the verify bot in a channel room. */
data class AddVerifyBotReq(val roomId: String)

/** status 1: the name is free; else message tells why not. */
data class CheckChannelRsp(val status: Int, val message: String?)

data class CreateChannelReq(
    val visibility: String,
    val join_rule: String,
    val room_alias_name: String,
    val creation_content: CreationContent,
    val topic: String
)

data class CreateChannelRsp(val room_id: String)

/** The customer's level and signing state, told in a customer-service room as a system notice. */
data class SendRoomSystemNoticeRequest(
    val type: Int,
    val customerLevel: Int,
    val isSigned: Boolean,
    val roomId: String,
    val staffUserId: String?,
    val customerUserId: String?
)

package com.syvonix.finochatmessage.model.command

import com.google.gson.JsonObject

/**
 * The slash-command REST models (api/CommandService: appCenter/command/rooms/{roomId},
 * appCenter/command/dispatch).
 */

/** One command a room offers: typed as "/command param...". */
data class Command(
    val command: String,
    val describe: String?,
    val operateType: String?,
    val params: List<CommandParams>
)

data class CommandParams(val name: String)

data class GetCommandRsp(val commands: List<Command>)

/** params maps each parameter name of the command to the value typed for it. */
data class DispatchCommandReq(val command: String, val params: Map<String, String>)

/** What the command returned: contents to offer as input or keyboard choices. */
data class DispatchCommandRsp(val returnType: String?, val contents: List<DispatchCommandContent>)

/** One choice; picking it sends content as an m.room.message. */
data class DispatchCommandContent(val name: String?, val detail: String?, val content: JsonObject)

/*
 * Calls the room command API. sendCommand wraps a command's name and a parameter map into a
 * DispatchCommandReq and dispatches it to a room, while getCommands fetches a room's commands and
 * unwraps them to a plain list with CommandListMapper. Both obtain the API through
 * createCommandService on each call and hold no state of their own.
 */
package com.syvonix.finochatmessage.chat.convoui;

import com.syvonix.finochatmessage.api.CommandServiceKt;
import com.syvonix.finochatmessage.model.command.Command;
import com.syvonix.finochatmessage.model.command.DispatchCommandReq;
import com.syvonix.finochatmessage.model.command.DispatchCommandRsp;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class CommandService {
    @NotNull
    public final Single<DispatchCommandRsp> sendCommand(@NotNull Command command, @NotNull String roomId, @NotNull Map<String, String> params) {
        Intrinsics.checkParameterIsNotNull(command, "command");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        Intrinsics.checkParameterIsNotNull(params, "params");
        return CommandServiceKt.createCommandService().dispatchCommand(roomId, new DispatchCommandReq(command.getCommand(), params));
    }

    @NotNull
    public final Single<List<Command>> getCommands(@NotNull String roomId, @Nullable String botId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        // botId is passed through unchecked and may be null; the response is reduced to its
        // command list.
        Single commands = CommandServiceKt.createCommandService().getRoomCommand(roomId, botId).map(CommandListMapper.instance);
        Intrinsics.checkExpressionValueIsNotNull(commands, "commandApi.getCommand(ro\u2026otId).map { it.commands }");
        return commands;
    }
}

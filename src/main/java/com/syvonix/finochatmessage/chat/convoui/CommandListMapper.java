/*
 * Maps a GetCommandRsp to the list of commands it carries, as a stateless RxJava Function;
 * CommandService.getCommands passes the shared instance to map.
 */
package com.syvonix.finochatmessage.chat.convoui;

import com.syvonix.finochatmessage.model.command.Command;
import com.syvonix.finochatmessage.model.command.GetCommandRsp;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

final class CommandListMapper<T, R> implements Function {
    public static final CommandListMapper instance = new CommandListMapper();

    @NotNull
    public final List<Command> apply(@NotNull GetCommandRsp getCommandRsp) {
        Intrinsics.checkParameterIsNotNull(getCommandRsp, "it");
        return getCommandRsp.getCommands();
    }

    @Override
    public Object apply(Object value) {
        // Untyped entry point that RxJava calls; any input that is not a GetCommandRsp throws
        // ClassCastException.
        return apply((GetCommandRsp) value);
    }
}

/*
 * Same flag arithmetic as MessageFlag, but it reads and writes the flag field of a Message
 * directly.
 */
package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.jvm.internal.Intrinsics;

public final class MessageFlagKt {

    public static final void addFlag(@NotNull Message message, int flag) {
        Intrinsics.checkParameterIsNotNull(message, "$this$addFlag");
        // Gives a null field the value 0 first, so the OR below has a value to unbox, and the
        // message keeps the stored result.
        if (message.flag == null) {
            message.flag = 0;
        }

        message.flag = message.flag | flag;
    }

    public static final boolean hasFlag(@NotNull Message message, int target) {
        Intrinsics.checkParameterIsNotNull(message, "$this$hasFlag");
        Integer flag = message.flag;
        return flag != null && (flag & target) == target;
    }
}

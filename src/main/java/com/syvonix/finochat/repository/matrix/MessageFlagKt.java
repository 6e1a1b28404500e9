package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.jvm.internal.Intrinsics;

public final class MessageFlagKt {

    /**
     * Modifies the message in place. A null flag becomes 0 before the OR; for example, 1 plus
     * FLAG_SECURITY_WALL gives 3.
     */
    public static final void addFlag(@NotNull Message $this$addFlag, int flag) {
        Intrinsics.checkParameterIsNotNull($this$addFlag, "$this$addFlag");
        if ($this$addFlag.flag == null) {
            $this$addFlag.flag = 0;
        }

        $this$addFlag.flag = $this$addFlag.flag | flag;
    }

    /**
     * Same rule as MessageFlag.hasFlag: all target bits are required, and null never matches.
     */
    public static final boolean hasFlag(@NotNull Message $this$hasFlag, int target) {
        Intrinsics.checkParameterIsNotNull($this$hasFlag, "$this$hasFlag");
        Integer flag = $this$hasFlag.flag;
        return flag != null && (flag & target) == target;
    }
}

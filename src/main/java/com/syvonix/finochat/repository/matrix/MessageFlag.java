/*
 * Bit flags for message layout, combined with bitwise OR and tested by mask, with null treated as
 * carrying no flags.
 */
package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.Nullable;

/**
 * 消息的标记，标记消息渲染的布局，比如是带行情分享、安全墙标签的消息
 */
public final class MessageFlag {


    private MessageFlag() {

    }

    public static final int FLAG_STOCK = 0x01;
    public static final int FLAG_SECURITY_WALL = 0x02;

    public static final MessageFlag INSTANCE = new MessageFlag();

    public final int addFlag(@Nullable Integer flag, int addition) {
        int originFlag = flag == null ? 0 : flag;
        // A null flag starts from 0, so addFlag(null, FLAG_STOCK) gives 1 and addFlag(1,
        // FLAG_SECURITY_WALL) gives 3.
        return originFlag | addition;
    }

    public final boolean hasFlag(@Nullable Integer flag, int target) {
        // Every bit of target must be set: hasFlag(3, 2) is true, hasFlag(1, 3) is false.
        return flag != null && (flag & target) == target;
    }

}

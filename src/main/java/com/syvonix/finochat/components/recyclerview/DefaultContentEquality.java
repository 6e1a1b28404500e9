/*
 * Provides the default content check for DiffCallback, chosen by bit 8 of its mask: two items are
 * unchanged when Intrinsics.areEqual holds, which treats two nulls as equal and otherwise calls
 * equals.
 */
package com.syvonix.finochat.components.recyclerview;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DefaultContentEquality extends Lambda implements Function2 {

    public static final com.syvonix.finochat.components.recyclerview.DefaultContentEquality INSTANCE =
            new com.syvonix.finochat.components.recyclerview.DefaultContentEquality();

    DefaultContentEquality() {
        super(2);
    }

    @Override
    public final Object invoke(Object oldItem, Object newItem) {
        return Intrinsics.areEqual(oldItem, newItem);
    }
}

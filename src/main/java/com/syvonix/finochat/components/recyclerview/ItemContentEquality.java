/*
 * Provides the default content check for DiffItemCallback, chosen by bit 2 of its mask:
 * Intrinsics.areEqual, with two nulls equal and otherwise equals.
 */
package com.syvonix.finochat.components.recyclerview;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ItemContentEquality extends Lambda implements Function2 {

    public static final com.syvonix.finochat.components.recyclerview.ItemContentEquality INSTANCE =
            new com.syvonix.finochat.components.recyclerview.ItemContentEquality();

    ItemContentEquality() {
        super(2);
    }

    @Override
    public final Object invoke(Object oldContent, Object newContent) {
        return Intrinsics.areEqual(oldContent, newContent);
    }
}

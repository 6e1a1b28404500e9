/*
 * Appends an element to an ArrayList only when contains, which uses equals, does not already find
 * it, so each call costs a linear scan.
 */
package com.syvonix.finochat.components.collection;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ListKt {
    public static final <T> void addUnique(@NotNull ArrayList<T> list, T t) {
        Intrinsics.checkParameterIsNotNull(list, "$this$addUnique");
        if (!list.contains(t)) {
            list.add(t);
        }
    }
}

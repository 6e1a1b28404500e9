package com.syvonix.finochat.components.collection;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ListKt {
    /**
     * Linear scan using equals. Null is also added at most once.
     */
    public static final <T> void addUnique(@NotNull ArrayList<T> arrayList, T t) {
        Intrinsics.checkParameterIsNotNull(arrayList, "$this$addUnique");
        if (!arrayList.contains(t)) {
            arrayList.add(t);
        }
    }
}

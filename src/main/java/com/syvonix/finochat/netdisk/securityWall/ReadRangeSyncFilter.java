/*
 * Shared Rx predicate that passes only ReadRangeSync objects from a mixed event stream; a null
 * item fails the non-null check instead of returning false.
 */
package com.syvonix.finochat.netdisk.securityWall;

import com.syvonix.finochat.model.space.ReadRangeSync;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ReadRangeSyncFilter<T> implements Predicate<Object> {
    public static final ReadRangeSyncFilter INSTANCE = new ReadRangeSyncFilter();

    @Override
    public final boolean test(@NotNull Object it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it instanceof ReadRangeSync;
    }
}

/*
 * Immutable holder of a list of FunctionItem. The constructor rejects a null list but stores the
 * reference as given, so later changes to that list show through getCommon.
 */
package com.syvonix.finocustomerservice.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateCommon {
    @NotNull
    private final List<FunctionItem> common;

    public UpdateCommon(@NotNull List<FunctionItem> common) {
        Intrinsics.checkParameterIsNotNull(common, "common");
        this.common = common;
    }

    @NotNull
    public final List<FunctionItem> getCommon() {
        return this.common;
    }
}

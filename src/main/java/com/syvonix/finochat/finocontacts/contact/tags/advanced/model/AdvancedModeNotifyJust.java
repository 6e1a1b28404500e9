/*
 * Immutable event value holding one type string; the constructor throws on a null type, so getType
 * never returns null.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class AdvancedModeNotifyJust {
    @NotNull
    private final String type;

    public AdvancedModeNotifyJust(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.type = type;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }
}

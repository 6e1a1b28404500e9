/*
 * Carries a single non-null type string as an event value; the constructor rejects null through
 * the Kotlin intrinsic check, so getType never returns null.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class OrdinaryTagsAdaptersChanged {
    @NotNull
    private final String type;

    public OrdinaryTagsAdaptersChanged(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.type = type;
    }

    @NotNull
    public final String getType() {
        return type;
    }
}

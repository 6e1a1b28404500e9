/*
 * Immutable event value pairing a user id with a nullable name; the constructor throws if userId
 * is null, while a null name is stored as is.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class RemarkNameEvent {
    @NotNull
    private final String userId;
    @Nullable
    private final String name;

    public RemarkNameEvent(@NotNull String userId, @Nullable String name) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        this.userId = userId;
        this.name = name;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getUserId() {
        return userId;
    }
}

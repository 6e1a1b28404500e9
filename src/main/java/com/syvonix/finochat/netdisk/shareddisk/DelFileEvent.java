/*
 * Immutable value holding the id of a deleted file, with equality, hashing and the string form all
 * based only on that id.
 */
package com.syvonix.finochat.netdisk.shareddisk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class DelFileEvent {
    @NotNull
    private final String id;

    @NotNull
    public final String getId() {
        return this.id;
    }

    /**
     * Throws on a null id, so the id is never null afterwards.
     */
    public DelFileEvent(@NotNull String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.id = id;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same instance is equal at once; otherwise only another DelFileEvent with an equal id
        // is equal.
        if (this != other) {
            if (other instanceof DelFileEvent) {
                DelFileEvent event = (DelFileEvent) other;
                if (Intrinsics.areEqual(this.id, event.id)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String id = this.id;
        // The id is never null after construction, so this yields id.hashCode() and agrees with
        // equals.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    @NotNull
    public String toString() {
        // For example, an event with id "42" prints as DelFileEvent(id=42).
        return "DelFileEvent(id=" + this.id + ")";
    }
}

/*
 * Result wrapper with two subclasses. Success holds data and a null message, while Error holds a
 * required message and optional data. The private constructor means only the nested classes can
 * extend it, so every Resource is one of these two.
 */
package com.syvonix.finocustomerservice.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public abstract class Resource<T> {

    @Nullable
    private final T data;
    @Nullable
    private final String message;

    private Resource(T data, String message) {
        this.data = data;
        this.message = message;
    }

    @Nullable
    public final T getData() {
        return data;
    }

    @Nullable
    public final String getMessage() {
        return message;
    }

    public static final class Success<T> extends Resource<T> {
        public Success(T data) {
            super(data, null);
        }
    }

    public static final class Error<T> extends Resource<T> {
        public Error(@NotNull String message, @Nullable T data) {
            super(data, checkMessage(message));
        }

        private static String checkMessage(String message) {
            // A null message throws before the object is built, so getMessage on an Error never
            // returns null.
            Intrinsics.checkParameterIsNotNull(message, "message");
            return message;
        }
    }
}

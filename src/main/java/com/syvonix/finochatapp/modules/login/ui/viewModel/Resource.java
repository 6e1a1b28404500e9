/*
 * An immutable holder for the outcome of an asynchronous operation, with nullable data and
 * message; its three subclasses mark the Loading, Success and Error states.
 */
package com.syvonix.finochatapp.modules.login.ui.viewModel;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract  class Resource<T> {

    @Nullable
    private final T data;
    @Nullable
    private final String message;

    @Nullable
    public final T getData() {
        return this.data;
    }

    @Nullable
    public final String getMessage() {
        return this.message;
    }

    private Resource(T data, String message) {
        this.data = data;
        this.message = message;
    }

    // Bit 1 of the mask defaults data to null, bit 2 defaults message to null.
    Resource(Object data, String message, int mask, DefaultConstructorMarker marker) {
        this((T)((mask & 1) != 0 ? (Object)null : data), (String)((mask & 2) != 0 ? (String)null : message));
    }

    /**
     * Passes data and message through unchanged; Error's two-argument constructor uses it.
     */
    public Resource(Object data, String message, DefaultConstructorMarker marker) {
        this((T) data, message);
    }

    public static final class Success<T> extends Resource<T> {
        public Success(T data) {
            // Mask 2 nulls the message, so Success carries only data.
            super(data, (String)null, 2, (DefaultConstructorMarker)null);
        }
    }

    public static final class Loading<T> extends Resource<T> {
        public Loading() {
            // Mask 3 sets both bits, so Loading carries neither data nor message.
            super((Object)null, (String)null, 3, (DefaultConstructorMarker)null);
        }
    }

    public static final class Error<T> extends Resource<T> {

        /**
         * Keeps message and data as given. The mask constructor below reaches it with data set to
         * null when bit 2 is set, so Error(msg, null, 2, null) gives message msg and no data.
         */
        public Error(@Nullable String message, @Nullable T data) {
            super(data, message, (DefaultConstructorMarker) null);
        }

        // Bit 2 of the mask defaults data to null.
        public Error(String message, Object data, int mask, DefaultConstructorMarker marker) {
            this(message, (T) ((mask & 2) != 0 ? null : data));
        }
    }
}

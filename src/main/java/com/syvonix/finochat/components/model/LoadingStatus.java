/*
 * Describes the state of a load as one of four nested cases: Loading, Success, Empty, or an Error
 * carrying a message. Callers query the state through the isError, isEmpty and isLoading checks.
 */
package com.syvonix.finochat.components.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public abstract class LoadingStatus {

    /**
     * Private, so only the nested classes can extend it and the set of states stays closed.
     */
    private LoadingStatus() {
    }

    public final boolean isError() {
        // Each failure builds its own Error with its own message, so this checks the type rather
        // than comparing against one shared object.
        return this instanceof Error;
    }

    public final boolean isEmpty() {
        // Empty and Loading are singletons, so an equality check against INSTANCE is enough.
        return Intrinsics.areEqual(this, Empty.INSTANCE);
    }

    public final boolean isLoading() {
        return Intrinsics.areEqual(this, Loading.INSTANCE);
    }

    public static final class Loading extends LoadingStatus {
        public static final Loading INSTANCE = new Loading();

        private Loading() {
        }
    }

    public static final class Success extends LoadingStatus {
        public static final Success INSTANCE = new Success();

        private Success() {
        }
    }

    public static final class Error extends LoadingStatus {

        @NotNull
        private final String msg;

        public Error(@NotNull String msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            this.msg = msg;
        }

        @NotNull
        public final String getMsg() {
            return msg;
        }
    }

    public static final class Empty extends LoadingStatus {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}

/*
 * Plain data holder for a simple layout with nullable type, message, expiration and duration
 * fields, plus three string constants declared for type; nothing here checks type against them.
 */
package com.syvonix.finochatmessage.model.convo.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimpleLayoutParams {

    @Nullable
    public String type;
    @Nullable
    public String message;
    @Nullable
    public Long expiration;
    @Nullable
    public Integer duration;

    @NotNull
    public static final String TYPE_PLAIN = "plain";
    @NotNull
    public static final String TYPE_WARNING = "warning";
    @NotNull
    public static final String TYPE_ERROR = "error";

    /**
     * Its private constructor leaves this field as the only instance, and the class has no
     * members.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

}

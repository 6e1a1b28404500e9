/*
 * Checked exception that carries the JSON payload of a failed response together with a message.
 * The message also goes to the superclass, so getMessage and getMsg return the same text.
 */
package com.syvonix.finochat.repository.matrix;

import com.google.gson.JsonElement;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class MatrixException extends Exception {
    @NotNull
    private final JsonElement jsonElement;
    @NotNull
    private final String msg;

    @NotNull
    public final JsonElement getJsonElement() {
        return this.jsonElement;
    }

    @NotNull
    public final String getMsg() {
        return this.msg;
    }

    public MatrixException(@NotNull JsonElement jsonElement, @NotNull String msg) {
        // super must come first, so this call runs before the null checks below.
        super(msg);
        Intrinsics.checkParameterIsNotNull(jsonElement, "jsonElement");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        this.jsonElement = jsonElement;
        this.msg = msg;
    }
}

/*
 * Gson helpers that route every serialization through one Gson instance kept in a static field.
 * They also read a JSON element as plain text only when it holds a single value.
 */
package com.syvonix.finochat.components.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class GsonKt {

    /**
     * Created once when the class loads and reused by every toJson call, so Gson's per-type
     * adapter lookups are not repeated on each call.
     */
    @NotNull
    private static final Gson gson = new Gson();

    /**
     * Returns text for a primitive or for an array of exactly one element. Returns null for Java
     * null, JSON null, objects and any other array, so ["a"] gives "a" while ["a","b"] gives null.
     */
    @Nullable
    public static final String asString(@Nullable JsonElement element) {
        if (element != null && !(element instanceof JsonNull) && !(element instanceof JsonObject) && (!(element instanceof JsonArray) || ((JsonArray) element).size() == 1)) {
            return element.getAsString();
        } else {
            return null;
        }
    }

    public static final <T> T fromJson(@NotNull String json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        getGson();
        Intrinsics.reifiedOperationMarker(4, "T");
        throw null;
    }

    @NotNull
    public static final Gson getGson() {
        return gson;
    }

    /**
     * The check after the call throws rather than passing a null result on to a caller that
     * expects a non-null string.
     */
    @NotNull
    public static final String toJson(@NotNull Object value) {
        Intrinsics.checkParameterIsNotNull(value, "$this$toJson");
        String json = gson.toJson(value);
        Intrinsics.checkExpressionValueIsNotNull(json, "gson.toJson(this)");
        return json;
    }
}

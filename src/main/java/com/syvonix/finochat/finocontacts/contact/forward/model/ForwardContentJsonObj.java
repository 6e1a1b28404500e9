/*
 * A Gson wrapper that maps the JSON field "content" to a raw JsonObject. The field stays null when
 * the key is absent.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class ForwardContentJsonObj {
    @SerializedName(
        value = "content"
    )
    @Nullable
    private final JsonObject content;

    @Nullable
    public final JsonObject getContent() {
        return this.content;
    }

    public ForwardContentJsonObj(@Nullable JsonObject content) {
        this.content = content;
    }
}

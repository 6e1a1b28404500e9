/*
 * A Gson wrapper that maps the JSON field "content" to a typed Message. The field stays null when
 * the key is absent.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class ForwardContentMessage {
    @SerializedName(
        value = "content"
    )
    @Nullable
    private final Message content;

    @Nullable
    public final Message getContent() {
        return this.content;
    }

    public ForwardContentMessage(@Nullable Message content) {
        this.content = content;
    }
}

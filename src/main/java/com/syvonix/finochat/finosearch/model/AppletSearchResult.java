/*
 * Applet search result with a caller-supplied type, display strings and an id. getAvatarUrl turns
 * a relative avatar into an absolute one by prefixing the applet API URL from the ServiceFactory
 * options. It reads those options on every call instead of storing them, so a later change to the
 * options affects the URLs that are returned.
 */
package com.syvonix.finochat.finosearch.model;

import com.syvonix.finochat.services.ServiceFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppletSearchResult extends BaseSearchResult {
    /**
     * matchedString is the only nullable field and is stored unchecked; every other argument is
     * rejected as null by the Intrinsics checks.
     */
    @Nullable
    private final String matchedString;
    @NotNull
    private final String avatar;
    @NotNull
    private final String title;
    @NotNull
    private final String description;
    @NotNull
    private final String tag;
    @NotNull
    private final String id;

    @Nullable
    public final String getMatchedString() {
        return this.matchedString;
    }

    @NotNull
    public final String getAvatar() {
        return this.avatar;
    }

    /**
     * The startsWith check is case-sensitive (ignoreCase false), so an avatar beginning with HTTP
     * still gets the prefix. An https avatar matches http and is returned as is. Example: avatar
     * img/a.png with an API URL ending in a slash yields that URL directly followed by img/a.png.
     */
    @NotNull
    public final String getAvatarUrl() {
        // When StringsKt.startsWith(avatar, "http", ...) is true, the avatar is returned unchanged. Otherwise
        // getAppletApiURL() is prepended with no separator, so the two parts must join directly.
        return StringsKt.startsWith(this.avatar, "http", false) ? this.avatar : ServiceFactory.getInstance().getOptions().getAppletApiURL() + this.avatar;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getDescription() {
        return this.description;
    }

    @NotNull
    public final String getTag() {
        return this.tag;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    public AppletSearchResult(@NotNull String type, @Nullable String matchedString, @NotNull String avatar, @NotNull String title, @NotNull String description, @NotNull String tag, @NotNull String id) {
        // super(type) runs before the check below, so a null type is first rejected by
        // BaseSearchResult's own check.
        super(type);
        Intrinsics.checkParameterIsNotNull(type, "type");

        Intrinsics.checkParameterIsNotNull(avatar, "avatar");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.matchedString = matchedString;
        this.avatar = avatar;
        this.title = title;
        this.description = description;
        this.tag = tag;
        this.id = id;
    }
}

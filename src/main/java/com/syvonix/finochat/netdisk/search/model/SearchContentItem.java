package com.syvonix.finochat.netdisk.search.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * type is fixed at construction and content can change. equals and hashCode use both, so a mutated
 * item no longer matches its earlier hash.
 */
public final class SearchContentItem {
    @NotNull
    private final String type;
    @NotNull
    private String content;

    static {
        // Creates the companion when the class loads; the instance is not stored.
        new SearchContentItem.Companion((DefaultConstructorMarker) null);
    }

    @NotNull
    public final String getContent() {
        return this.content;
    }

    /**
     * Stores the value exactly as given and does not append the trailing space the constructor
     * adds, so a file or tag item updated here keeps only what the caller passes.
     */
    public final void setContent(@NotNull String content) {
        Intrinsics.checkParameterIsNotNull(content, "<set-?>");
        this.content = content;
    }

    /**
     * The checks compare type with fixed literals, so an item with any other type string answers
     * false to all three.
     */
    public final boolean isFile() {
        return Intrinsics.areEqual(this.type, "TYPE_FILE");
    }

    public final boolean isInput() {
        return Intrinsics.areEqual(this.type, "TYPE_INPUT");
    }

    public final boolean isTag() {
        return Intrinsics.areEqual(this.type, "TYPE_TAG");
    }

    /**
     * Equal only when both type and content match. Because content may carry the appended space,
     * "pdf " built by the constructor and "pdf" stored by setContent are different.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SearchContentItem)) {
            return false;
        } else {
            return !Intrinsics.areEqual(this.type, ((SearchContentItem) other)
                    .type) ||
                    !Intrinsics.areEqual(this.content, ((SearchContentItem) other).content)
                            ? false : true;
        }
    }

    @Override
    public int hashCode() {
        // Combines type and content with multiplier 31: the result is type.hashCode()*31 +
        // content.hashCode(), wrapping on int overflow. It changes whenever setContent changes
        // content.
        int result = this.type.hashCode();
        return result * 31 + this.content.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "SearchContentItem(type=" + this.type + ", content=" + this.content
                + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public SearchContentItem(@NotNull String type, @NotNull String content) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(content, "content");
        this.type = type;
        this.content = content;
        // A file type or tag chip gets one extra space that parts it from the next in the search
        // box: "pdf" is kept as "pdf ". The typed input is the search key and stays as typed, as
        // setContent stores it.
        if (!isInput()) this.content += " ";
    }

}

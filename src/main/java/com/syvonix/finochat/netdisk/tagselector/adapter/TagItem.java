/*
 * Wraps a Tag for one TagAdapter row. The four-argument constructor follows the Kotlin
 * default-argument pattern that TagAdapter calls: with mask 2 it ignores i, so new TagItem(tag, 5,
 * 2, null) ends up as TagItem(tag, 0).
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import com.syvonix.finochat.model.contact.Tag;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TagItem {

    @NotNull
    private final Tag tag;

    public final void setState(int i) {
    }

    @NotNull
    public final Tag getTag() {
        return tag;
    }

    public TagItem(@NotNull Tag tag, int i) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.tag = tag;
    }

    // Default-argument constructor: the state falls back to 0 when bit 2 of the mask is set
    public TagItem(Tag tag, int i, int mask, DefaultConstructorMarker marker) {
        this(tag, (mask & 2) != 0 ? 0 : i);
    }
}

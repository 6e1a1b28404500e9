/*
 * Tests a database space file against a list of required tags fixed at construction. matchesTags
 * performs the check, and invoke exposes it as a Kotlin one-argument function that returns a boxed
 * Boolean.
 */
package com.syvonix.finochat.netdisk.search;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TagMatchFilter extends Lambda implements Function1 {

    final List tags;

    TagMatchFilter(List tags) {
        super(1);
        this.tags = tags;
    }

    // A file matches when no tags are requested or when it carries every requested tag.
    public final boolean matchesTags(@NotNull com.syvonix.finochat.model.db.SpaceFile model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        List filterTags = this.tags;
        if (filterTags != null && !filterTags.isEmpty()) {
            // Once any tag is requested, a file with no tags fails.
            if (model.getTags() == null || model.getTags().isEmpty()) {
                return false;
            }

            // For example, the requested tags [a,b] fail against the file tags [a] at b but pass
            // against [b,c,a], since order is ignored.
            for (String tag : (List<String>)filterTags) {
                if (!model.getTags().contains(tag)) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public Object invoke(Object p1) {
        return Boolean.valueOf(matchesTags((com.syvonix.finochat.model.db.SpaceFile) p1));
    }

}

/*
 * Keeps a TagResult only when its tag is non-null and contains the query text; filterTags uses one
 * per query on a computation thread.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.tags.view;

import kotlin.jvm.internal.Intrinsics;
import com.syvonix.finochat.model.tags.TagResult;

import io.reactivex.functions.Predicate;

final class TagFilter<T> implements Predicate<TagResult> {
    final CharSequence sequence;

    TagFilter(CharSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public final boolean test(@org.jetbrains.annotations.NotNull final TagResult it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        final String tag = it.getTag();
        // The match is case-sensitive because ignoreCase is false, so the query "Fam" matches
        // "Family" but not "family".
        return tag != null && kotlin.text.StringsKt.contains((CharSequence)tag, (CharSequence)this.sequence.toString(), false);
    }
}

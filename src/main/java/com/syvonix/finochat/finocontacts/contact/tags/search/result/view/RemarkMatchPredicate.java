/*
 * Rx filter that keeps a tag member when its remark matches the search keyword.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.result.view;

import com.syvonix.finochat.components.text.StringExtKt;
import com.syvonix.finochat.model.tags.TagUser;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

final class RemarkMatchPredicate<T> implements Predicate<TagUser> {

    final CharSequence keyword;

    RemarkMatchPredicate(CharSequence keyword) {
        this.keyword = keyword;
    }

    @Override
    public final boolean test(@NotNull TagUser it) {
        // The keyword is turned into a String on every test. Matching rules come entirely from
        // `StringExtKt.isMatched`.
        return StringExtKt.isMatched(it.getRemark(), keyword.toString());
    }
}

/*
 * The base of the search-result types: a kind tag plus the text that matched, and both are
 * rejected when null at construction. Subclasses fix the tag, and ContactSearchResult and
 * ConversationSearchResult override getMatchedString to return their own copy of the text.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public class BaseSearchResult {
    private final String type;
    @NotNull
    public String getMatchedString(){
        return this.matchedString;
    }

    private final String matchedString;

    @NotNull
    public final String getType(){
        return this.type;
    }

    public BaseSearchResult(@NotNull String type, @NotNull String matchedString){
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");

        this.type = type;
        this.matchedString = matchedString;

    }

}

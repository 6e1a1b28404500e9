/*
 * Contact search result, always typed contact, keyed by userId and carrying a title, tags and
 * contact details. Every String field is non-null after construction, and only tags may be null.
 * The default-arguments constructor fills omitted optional strings with empty strings, so readers
 * should test for empty rather than null.
 */
package com.syvonix.finochat.finosearch.model;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContactSearchResult extends BaseSearchResult {
    @NotNull
    private final String matchedStr;
    @NotNull
    private final String title;
    /**
     * Stored by reference, so edits the caller makes to the list show through getTags and the
     * reverse.
     */
    @Nullable
    private final ArrayList<String> tags;
    @NotNull
    private final String userId;
    @NotNull
    private final String practiceNum;
    @NotNull
    private final String phone;
    @NotNull
    private final String email;
    @NotNull
    private final String hotline;

    @NotNull
    public final String getMatchedStr() {
        return this.matchedStr;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final ArrayList<String> getTags() {
        return this.tags;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    @NotNull
    public final String getPracticeNum() {
        return this.practiceNum;
    }

    @NotNull
    public final String getPhone() {
        return this.phone;
    }

    @NotNull
    public final String getEmail() {
        return this.email;
    }

    @NotNull
    public final String getHotline() {
        return this.hotline;
    }

    /**
     * tags is passed through unchecked, and each other argument is null-checked before any field
     * is assigned.
     */
    public ContactSearchResult(@NotNull String matchedStr, @NotNull String title, @Nullable ArrayList<String> tags, @NotNull String userId, @NotNull String practiceNum, @NotNull String phone, @NotNull String email, @NotNull String hotline) {
        super("contact");

        Intrinsics.checkParameterIsNotNull(matchedStr, "matchedStr");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(practiceNum, "practiceNum");
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(hotline, "hotline");
        this.matchedStr = matchedStr;
        this.title = title;
        this.tags = tags;
        this.userId = userId;
        this.practiceNum = practiceNum;
        this.phone = phone;
        this.email = email;
        this.hotline = hotline;
    }

    // Default-arguments constructor: each set bit of the mask replaces that argument with "".
    public ContactSearchResult(String matchedStr, String title, ArrayList tags, String userId, String practiceNum, String phone, String email, String hotline, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1 | 32 = 33 blanks matchedStr and phone and keeps the rest. Bits 2, 4 and
        // 8 are not read, so title, tags and userId always pass through as given, and title and
        // userId still face the non-null checks.
        this((mask & 1) != 0 ? "" : matchedStr, title, tags, userId,
                (mask & 16) != 0 ? "" : practiceNum,
                (mask & 32) != 0 ? "" : phone,
                (mask & 64) != 0 ? "" : email,
                (mask & 128) != 0 ? "" : hotline);
    }
}

/*
 * Carries one contact hit from the search response: four required identity fields, including a tag
 * list, plus five optional contact details that end with a matchTag list. Both lists are declared
 * as ArrayList rather than List, so Gson fills them with ArrayList instances and callers get that
 * concrete type back. All fields are final and read only through getters.
 */
package com.syvonix.finochat.finosearch.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 联系人
 */
public final class SearchContactInfo {
    @SerializedName("fcid")
    @NotNull
    private final String fcid;
    @SerializedName("name")
    @NotNull
    private final String name;
    @SerializedName("displayName")
    @NotNull
    private final String displayName;
    /**
     * Required and checked non-null in the constructor, but it may be empty: an empty JSON array
     * yields an empty list, not null.
     */
    @SerializedName("tags")
    @NotNull
    private final ArrayList<String> tags;
    @SerializedName("practiceNum")
    @Nullable
    private final String practiceNum;
    @SerializedName("phone")
    @Nullable
    private final String phone;
    @SerializedName("email")
    @Nullable
    private final String email;
    @SerializedName("hotline")
    @Nullable
    private final String hotline;
    /**
     * Unlike tags, this list may be null, so code that reads both must handle them differently.
     */
    @SerializedName("matchTag")
    @Nullable
    private final ArrayList<String> matchTag;

    /**
     * fcid, name, displayName and tags go through Intrinsics.checkParameterIsNotNull. practiceNum, phone, email, hotline
     * and matchTag may be null.
     */
    public SearchContactInfo(@NotNull String fcid, @NotNull String name, @NotNull String displayName, @NotNull ArrayList<String> tags, @Nullable String practiceNum, @Nullable String phone, @Nullable String email, @Nullable String hotline, @Nullable ArrayList<String> matchTag) {
        Intrinsics.checkParameterIsNotNull(fcid, "fcid");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        Intrinsics.checkParameterIsNotNull(tags, "tags");
        // Lists are kept by reference. getTags and getMatchTag return the same ArrayList objects
        // that were passed in, so a mutation on either side is seen by the other.
        this.fcid = fcid;
        this.name = name;
        this.displayName = displayName;
        this.tags = tags;
        this.practiceNum = practiceNum;
        this.phone = phone;
        this.email = email;
        this.hotline = hotline;
        this.matchTag = matchTag;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }

    @Nullable
    public final String getEmail() {
        return this.email;
    }

    @NotNull
    public final String getFcid() {
        return this.fcid;
    }

    @Nullable
    public final String getHotline() {
        return this.hotline;
    }

    @Nullable
    public final ArrayList<String> getMatchTag() {
        return this.matchTag;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getPhone() {
        return this.phone;
    }

    @Nullable
    public final String getPracticeNum() {
        return this.practiceNum;
    }

    @NotNull
    public final ArrayList<String> getTags() {
        return this.tags;
    }
}

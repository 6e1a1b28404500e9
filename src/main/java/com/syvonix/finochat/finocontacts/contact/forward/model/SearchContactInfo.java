/*
 * One contact entry in a search response, mapped by Gson from the JSON fields fcid, name,
 * displayName and tags. The class is read-only: it has getters but no setters. The tags list is
 * stored as given, so any later change to that list shows through getTags.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class SearchContactInfo {
    @SerializedName(
            value = "fcid"
    )
    @NotNull
    private final String fcid;
    @SerializedName(
            value = "name"
    )
    @NotNull
    private final String name;
    @SerializedName(
            value = "displayName"
    )
    @NotNull
    private final String displayName;
    @SerializedName(
            value = "tags"
    )
    @NotNull
    private final ArrayList<String> tags;

    @NotNull
    public final String getFcid() {
        return this.fcid;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }

    @NotNull
    public final ArrayList<String> getTags() {
        return this.tags;
    }

    /**
     * The arguments are checked in declaration order. The first null argument causes an exception
     * that carries its parameter name, and the remaining checks do not run.
     */
    public SearchContactInfo(@NotNull String fcid, @NotNull String name, @NotNull String displayName, @NotNull ArrayList<String> tags) {
        Intrinsics.checkParameterIsNotNull(fcid, "fcid");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        Intrinsics.checkParameterIsNotNull(tags, "tags");
        this.fcid = fcid;
        this.name = name;
        this.displayName = displayName;
        this.tags = tags;
    }
}

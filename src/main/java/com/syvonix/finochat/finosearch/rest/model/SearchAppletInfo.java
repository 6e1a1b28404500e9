/*
 * Holds one applet hit from the search response as five immutable strings, each bound by
 * @SerializedName to the JSON key of the same spelling. Instances are read through getters only,
 * and nothing in the class changes after construction.
 */
package com.syvonix.finochat.finosearch.rest.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

/**
 * 小程序
 */

public final class SearchAppletInfo {
    @SerializedName("appId")
    @NotNull
    private final String appId;
    @SerializedName("appAvatar")
    @NotNull
    private final String appAvatar;
    @SerializedName("appTitle")
    @NotNull
    private final String appTitle;
    @SerializedName("appDescription")
    @NotNull
    private final String appDescription;
    @SerializedName("appTag")
    @NotNull
    private final String appTag;

    /**
     * Every argument goes through Intrinsics.checkParameterIsNotNull before any field is set, so a
     * null throws and no half-filled object is built. The class has no no-argument constructor, so
     * Gson creates instances without running this one, and a JSON key that is absent can still
     * leave a field null.
     */
    public SearchAppletInfo(@NotNull String appId, @NotNull String appAvatar, @NotNull String appTitle, @NotNull String appDescription, @NotNull String appTag) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        Intrinsics.checkParameterIsNotNull(appAvatar, "appAvatar");
        Intrinsics.checkParameterIsNotNull(appTitle, "appTitle");
        Intrinsics.checkParameterIsNotNull(appDescription, "appDescription");
        Intrinsics.checkParameterIsNotNull(appTag, "appTag");
        this.appId = appId;
        this.appAvatar = appAvatar;
        this.appTitle = appTitle;
        this.appDescription = appDescription;
        this.appTag = appTag;
    }

    @NotNull
    public final String getAppAvatar() {
        return this.appAvatar;
    }

    @NotNull
    public final String getAppDescription() {
        return this.appDescription;
    }

    @NotNull
    public final String getAppId() {
        return this.appId;
    }

    @NotNull
    public final String getAppTag() {
        return this.appTag;
    }

    @NotNull
    public final String getAppTitle() {
        return this.appTitle;
    }
}

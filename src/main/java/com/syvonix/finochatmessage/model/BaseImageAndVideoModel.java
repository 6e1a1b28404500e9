/*
 * Holds the id and type string shared by the date and media entries of an image-and-video list;
 * both fields are final and the constructor throws if either is null.
 */
package com.syvonix.finochatmessage.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public class BaseImageAndVideoModel {
    @NotNull
    private final String id;
    @NotNull
    private final String type;

    @NotNull
    public final String getId() {
        return this.id;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }


    public BaseImageAndVideoModel(@NotNull String id, @NotNull String type) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(type, "type");

        this.id = id;
        this.type = type;
    }
}

/*
 * Marks a date entry with type "date"; the id appends a random UUID and the current millis to the
 * date text, so two entries for one date get distinct ids.
 */
package com.syvonix.finochatmessage.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ImageAndVideoDateModel extends BaseImageAndVideoModel {
    @NotNull
    private final String date;

    @NotNull
    public final String getDate() {
        return this.date;
    }

    public ImageAndVideoDateModel(@NotNull String date) {
        super("date" + date + UUID.randomUUID().toString() + System.currentTimeMillis(), "date");
        Intrinsics.checkParameterIsNotNull(date, "date");

        this.date = date;
    }
}

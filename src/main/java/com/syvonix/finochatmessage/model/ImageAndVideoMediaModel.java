/*
 * Wraps an Event as a media entry with type "media"; its id is "media" plus the event id, or plus
 * a random UUID and the current millis when the event has none.
 */
package com.syvonix.finochatmessage.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;

import kotlin.jvm.internal.Intrinsics;

public final class ImageAndVideoMediaModel extends BaseImageAndVideoModel {
    @NotNull
    private final Event data;

    @NotNull
    public final Event getData() {
        return this.data;
    }

    public ImageAndVideoMediaModel(@NotNull Event data) {
        super("media" + (data.eventId != null ? data.eventId : UUID.randomUUID().toString() + System.currentTimeMillis()), "media");
        Intrinsics.checkParameterIsNotNull(data, "data");

        this.data = data;
    }
}

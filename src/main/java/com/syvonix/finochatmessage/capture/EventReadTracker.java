/*
 * Contract for checking and recording, by event id, whether an event was read.
 */
package com.syvonix.finochatmessage.capture;

import org.jetbrains.annotations.NotNull;

public interface EventReadTracker {
    boolean isRead(@NotNull String eventId);

    void markRead(@NotNull String eventId);
}

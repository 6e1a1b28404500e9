/*
 * Receives upload callbacks: an Event with the room ids it concerns, and progress and status
 * changes keyed by file id.
 */
package com.syvonix.finochat.repository.upload;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;

public interface FileUploadListener {
    void onEventAvailable(@NotNull Event event, @NotNull ArrayList<String> roomIds);

    void onProgressChanged(@NotNull String fileId, int progress);

    void onStatusChanged(@NotNull String fileId, int status);
}

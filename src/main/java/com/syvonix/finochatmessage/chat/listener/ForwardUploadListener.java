/*
 * Upload listener attached by DownloadForwardConsumer. It only logs status changes under the
 * ForwardOption tag; progress and event availability have no effect.
 */
package com.syvonix.finochatmessage.chat.listener;

import com.syvonix.finochat.repository.upload.FileUploadListener;
import com.syvonix.finochat.utils.Log;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;

public final class ForwardUploadListener implements FileUploadListener {
    ForwardUploadListener() {
    }

    /**
     * Progress callbacks are accepted but do nothing.
     */
    @Override
    public void onProgressChanged(@NotNull String fileId, int progress) {

    }

    @Override
    public void onStatusChanged(@NotNull String fileId, int status) {
        Log.Companion.d("ForwardOption", "upload status:" + status);
    }

    @Override
    public void onEventAvailable(@NotNull Event event, @NotNull ArrayList<String> roomIds) {
    }
}

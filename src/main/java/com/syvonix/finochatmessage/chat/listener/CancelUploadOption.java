/*
 * Message menu option bound to the cancel-upload item, enabled only while the event's media is
 * uploading, as tracked by the session's media cache.
 */
package com.syvonix.finochatmessage.chat.listener;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.jvm.internal.Intrinsics;

public final class CancelUploadOption extends CancelTransferOption {
    private final int menuId = com.syvonix.finochatmessage.R.id.cancel_upload;

    public CancelUploadOption(@NotNull Event event, @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");
    }

    @Override
    public int getMenuId() {
        return this.menuId;
    }

    @Override
    public boolean isEnabled() {
        // Together with checkEnable, this shows the item only while an upload is in progress.
        return getEvent().isUploadingMedias(getMediaCache());
    }
}

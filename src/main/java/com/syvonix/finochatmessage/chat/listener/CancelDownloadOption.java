/*
 * Message menu option bound to the cancel-download item, enabled only while the event is still
 * downloading media according to the session's media cache.
 */
package com.syvonix.finochatmessage.chat.listener;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.jvm.internal.Intrinsics;

public final class CancelDownloadOption extends CancelTransferOption {
    private final int menuId = com.syvonix.finochatmessage.R.id.cancel_download;

    public CancelDownloadOption(@NotNull Event event, @NotNull Message message) {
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
        // Checked against the shared cache on every call, so the answer follows the live transfer
        // state.
        return getEvent().isDownloadingMedias(getMediaCache());
    }
}

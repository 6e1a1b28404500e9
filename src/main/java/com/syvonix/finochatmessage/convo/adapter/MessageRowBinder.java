package com.syvonix.finochatmessage.convo.adapter;

import org.gallarel.androidsdk.adapters.MessageRow;
import org.jetbrains.annotations.NotNull;

/**
 * Told of each row as its view is bound (see BaseMessageViewHolder.onBind), e.g. to move the read
 * marker.
 */
public interface MessageRowBinder {
    void onEventDisplayed(@NotNull MessageRow row);
}

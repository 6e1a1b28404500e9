/*
 * Callback that receives the room summary of a tapped conversation row.
 */
package com.syvonix.finochat.finocontacts.adapter;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

public interface ConversationListener {
    void onConversationClick(@NotNull RoomSummary roomSummary);
}

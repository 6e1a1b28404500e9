/*
 * Callbacks for a room summary being checked or unchecked in a list.
 */
package com.syvonix.finochat.finocontacts.adapter;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

public interface SelectionListener {
   void onRoomSelected(@NotNull RoomSummary summary);

   void onRoomDeselected(@NotNull RoomSummary summary);
}

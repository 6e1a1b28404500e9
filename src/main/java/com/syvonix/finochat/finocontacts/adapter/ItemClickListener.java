/*
 * Click handler for one row of a SelectableRoomAdapter. On each tap it checks the adapter's
 * selected list, flips the row's checkbox to the opposite state and reports the change to the
 * adapter's SelectionListener. The handler never edits the selected list itself, so the listener
 * must update that list for the next tap to see the new state.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.view.View;

import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsViewHolder;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;

final class ItemClickListener implements View.OnClickListener {
    final ContactsViewHolder holder;
    final SelectableRoomAdapter adapter;
    final RoomSummary summary;

    ItemClickListener(ContactsViewHolder holder, SelectableRoomAdapter adapter, Room room, RoomSummary summary) {
        this.holder = holder;
        this.adapter = adapter;
        this.summary = summary;
    }

    @Override
    public final void onClick(View view) {
        // Membership is tested by the list's equality check on RoomSummary, so the row counts as
        // selected only if an equal summary is already in the list.
        if (SelectableRoomAdapter.getSelectedList(this.adapter).contains(this.summary)) {
            this.holder.getCheckBox().setChecked(false);
            SelectableRoomAdapter.getListener(this.adapter).onRoomDeselected(this.summary);
        } else {
            this.holder.getCheckBox().setChecked(true);
            SelectableRoomAdapter.getListener(this.adapter).onRoomSelected(this.summary);
        }

    }
}

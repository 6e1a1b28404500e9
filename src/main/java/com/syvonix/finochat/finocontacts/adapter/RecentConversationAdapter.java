/*
 * Shows recent conversations as RoomViewHolder rows that report taps to an optional
 * ConversationListener. The room list stays null until addMembers or replaceRooms first sets it.
 * addMembers appends a batch and animates only the new rows. replaceRooms swaps in a whole list
 * but ignores null or empty input.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RecentConversationAdapter extends RecyclerView.Adapter<RoomViewHolder> {

    private final ConversationListener listener;
    private final LayoutInflater inflater;
    private final IMXStore store;

    /**
     * Null until the first addMembers or replaceRooms call; getItemCount reports 0 in that state.
     */
    @Nullable
    private List<? extends RoomSummary> rooms;

    public RecentConversationAdapter(@NotNull Context context, @Nullable ConversationListener listener) {
        super();
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.store = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore();
    }

    @Override
    @NotNull
    public RoomViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.finocontacts_item_recent_conversation, parent, false);
        // The listener is handed to each holder, which may be null when no caller wants tap
        // events.
        return new RoomViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(@NotNull RoomViewHolder holder, int position) {
        // Binding only happens for positions below getItemCount, which is 0 while rooms is null.
        RoomSummary roomSummary = this.rooms.get(position);
        holder.bind(roomSummary, this.store);
    }

    public final void addMembers(@NotNull List<? extends RoomSummary> members) {
        List<? extends RoomSummary> current = this.rooms;
        // The insert position is the old size, taken before the append. For example, with 3 rooms
        // and 2 new members, rows 3 and 4 are announced as inserted.
        int start = current != null ? current.size() : 0;
        if (this.rooms == null) {
            this.rooms = new ArrayList<RoomSummary>();
        }

        List<? extends RoomSummary> existing = this.rooms;
        if (existing == null) {
            throw new NullPointerException();
        } else {
            // Appends by building a new list, so a list earlier given to replaceRooms is never
            // modified.
            List<RoomSummary> combined = new ArrayList<>(existing);
            combined.addAll(members);
            this.rooms = combined;
            this.notifyItemRangeInserted(start, members.size());
        }
    }

    public final void replaceRooms(@Nullable List<? extends RoomSummary> rooms) {
        // A null or empty list leaves the current rows unchanged, so this call cannot clear the
        // adapter.
        if (null != rooms && !rooms.isEmpty()) {
            this.rooms = rooms;
            this.notifyDataSetChanged();
        }
    }



    public int getItemCount() {
        List<? extends RoomSummary> current = this.rooms;
        return current != null ? current.size() : 0;
    }
}

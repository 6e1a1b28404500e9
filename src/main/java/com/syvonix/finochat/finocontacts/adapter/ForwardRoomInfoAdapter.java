/*
 * Displays a list of room summaries as forward-preview rows, drawing each through a
 * RoomViewHolder. The holder receives the current session's store so it can resolve room details
 * while binding. Callers supply the data with setRooms, which swaps the whole list and redraws
 * every row; no click callback is wired here.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.forward.adapter.RoomViewHolder;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class ForwardRoomInfoAdapter extends RecyclerView.Adapter<RoomViewHolder> {

    private final LayoutInflater inflater;
    private final IMXStore store;
    /**
     * Starts empty so getItemCount and binding work before setRooms is first called.
     */
    private List<? extends RoomSummary> rooms = Collections.emptyList();
    
    public ForwardRoomInfoAdapter(@NotNull Context context) {
        this.inflater = LayoutInflater.from(context);

        // The store is taken once from the session current at construction and reused for every
        // bind.
        this.store = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore();
    }

    @Override
    @NotNull
    public RoomViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.finocontacts_item_forward_room_info_preview,
                parent, false);

        return new RoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull RoomViewHolder holder, int position) {
        RoomSummary roomSummary = this.rooms.get(position);
        holder.bind(roomSummary, this.store);
    }

    public final void setRooms(@Nullable List<? extends RoomSummary> rooms) {
        // Null is stored as an empty list, so the adapter never has to null-check rooms. The
        // caller's list is kept by reference rather than copied.
        this.rooms = rooms == null ? Collections.emptyList() : rooms;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.rooms.size();
    }

}

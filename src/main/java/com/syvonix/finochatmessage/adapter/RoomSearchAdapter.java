/*
 * Lists room search-result events, each bound to a RoomSearchHolder together with the current
 * keyword. Every holder is built with the one RoomState given to the constructor. replaceResults
 * starts a new result set, appendResults adds a later page and clearResults empties the list; each
 * updates the stored keyword or rows and then notifies RecyclerView.
 */
package com.syvonix.finochatmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.model.RoomSearchHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;

import kotlin.jvm.internal.Intrinsics;

public final class RoomSearchAdapter extends RecyclerView.Adapter<RoomSearchHolder> {

    private final ArrayList<Event> mList;
    /**
     * One keyword is shared by all rows; it starts empty and is read at bind time.
     */
    private String keyword;
    @NotNull
    private final RoomState roomState;
    private final LayoutInflater mInflater;

    public final void clearResults() {
        // The size is taken before clearing so the removal range covers every old row; an empty
        // list notifies a zero-length range.
        int items = this.mList.size();
        this.mList.clear();
        this.notifyItemRangeRemoved(0, items);
    }

    @Override
    public void onBindViewHolder(@NotNull RoomSearchHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Object event = this.mList.get(position);
        Intrinsics.checkExpressionValueIsNotNull(event, "mList[position]");
        holder.onBind((Event) event, keyword);
    }

    public final void appendResults(@NotNull String query, @NotNull List<? extends Event> events) {
        Intrinsics.checkParameterIsNotNull(query, "key");
        Intrinsics.checkParameterIsNotNull(events, "results");
        // The keyword changes for the whole adapter, but only the new range is notified, so rows
        // already bound keep the old keyword until they are bound again. With 15 rows and 5 new
        // events, positions 15 to 19 are notified.
        int start = this.mList.size();
        this.keyword = query;
        this.mList.addAll(events);
        this.notifyItemRangeInserted(start, events.size());
    }

    public final void replaceResults(@NotNull List<? extends Event> events,
                                     @NotNull String query) {
        Intrinsics.checkParameterIsNotNull(events, "results");
        Intrinsics.checkParameterIsNotNull(query, "key");
        this.keyword = query;
        this.mList.clear();
        this.mList.addAll(events);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    @Override
    @NotNull
    public RoomSearchHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View v = this.mInflater.inflate(R.layout.fc_item_room_search_text, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        RoomState state = this.roomState;
        return new RoomSearchHolder(v, state);
    }

    public RoomSearchAdapter(@NotNull Context context, @NotNull RoomState roomState) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(roomState, "roomState");
        this.roomState = roomState;
        this.mList = new ArrayList<>();
        this.keyword = "";

        this.mInflater = LayoutInflater.from(context);
    }
}

/*
 * Backs a RecyclerView list of search-result events, each shown through a
 * RoomMemberMessagesViewHolder inflated from one layout. Callers feed events with appendMessages
 * for later pages or replaceMessages for a new result set. Both keep the private list and the
 * RecyclerView notifications in step, and getItemCount and onBindViewHolder read that same list.
 */
package com.syvonix.finochatmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.model.RoomMemberMessagesViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

import kotlin.jvm.internal.Intrinsics;

public final class MessageSearchAdapter extends RecyclerView.Adapter<RoomMemberMessagesViewHolder> {

    /**
     * Elements are copied in with addAll rather than keeping the caller's list, and every position
     * RecyclerView passes indexes straight into this list.
     */
    private final ArrayList<Event> mList;
    private final LayoutInflater mInflater;
    @NotNull
    private final Context context;

    public MessageSearchAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");


        this.context = context;
        this.mList = new ArrayList<>();

        this.mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public void onBindViewHolder(@NotNull RoomMemberMessagesViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        Object event = this.mList.get(position);
        Intrinsics.checkExpressionValueIsNotNull(event, "mList[position]");
        holder.onBind((Event) event);
    }

    public final void appendMessages(@Nullable List<? extends Event> events) {
        if (events == null) {
            return;
        }

        // The old size is the first new position; 20 rows plus 10 events notifies an insert at 20
        // with count 10. Null is ignored, while an empty list notifies a zero-length range.
        int start = this.mList.size();
        this.mList.addAll(events);
        this.notifyItemRangeInserted(start, events.size());
    }

    public final void replaceMessages(@Nullable List<? extends Event> events) {
            // A non-empty list triggers a full refresh; null or empty clears the rows and reports
            // removal of the previous count, which is zero if the list was already empty.
            if(events != null && !events.isEmpty()) {
                mList.clear();
                mList.addAll(events);
                notifyDataSetChanged();
            } else {
                int size = mList.size();
                mList.clear();
                notifyItemRangeRemoved(0, size);
            }

    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    @Override
    @NotNull
    public RoomMemberMessagesViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View v = this.mInflater.inflate(R.layout.fc_item_room_member_messages_searching, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return new RoomMemberMessagesViewHolder(v);
    }

}

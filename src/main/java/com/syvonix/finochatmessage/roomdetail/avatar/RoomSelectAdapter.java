/*
 * RecyclerView adapter for checkable room rows. It holds a list of RoomSummaryWrapper that
 * setRooms replaces, and binds each row through RoomSelectViewHolder.bind with the session, its
 * store and the selectable flag. It also serves as every holder's callback, forwarding clicks,
 * unchecks and canCheck queries to the RoomSelectionListener. Until setListener is called, clicks
 * and unchecks are ignored and canCheck answers false. selectAll, deselectAll and deselectRoom
 * change the wrappers' flags and refresh the affected rows.
 */
package com.syvonix.finochatmessage.roomdetail.avatar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.roomdetail.avatar.holder.RoomSelectViewHolder;
import com.syvonix.finochatmessage.room.wrapper.RoomSummaryWrapper;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomSelectAdapter extends RecyclerView.Adapter<RoomSelectViewHolder>
        implements RoomSelectViewHolder.RoomSelectionCallback {

    private final MXSession session;
    private final IMXStore store;
    private final LayoutInflater inflater;
    private final List<RoomSummaryWrapper> items;
    /**
     * Fixed at construction and passed to every bind call, so rows cannot switch between checkable
     * and plain later.
     */
    private final boolean selectable;
    private RoomSelectionListener listener;

    public RoomSelectAdapter(
            @NotNull Context context,
            @NotNull MXSession session,
            boolean selectable) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(session, "session");

        this.session = session;
        this.selectable = selectable;
        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(context)");
        inflater = from;
        // The store is read once here and reused for every bind.
        IMXStore store = session.getDataHandler().getStore();
        Intrinsics.checkExpressionValueIsNotNull(store, "session.dataHandler.store");
        this.store = store;
        items = new ArrayList<>();
    }

    @Nullable
    public final List<String> getRoomIds() {
        // An empty list yields null, not an empty list, so callers must check for null.
        if (items.isEmpty()) {
            return null;
        } else {
            // collectionSizeOrDefault returns the real size for a Collection, so the capacity
            // equals the number of items.
            List<String> roomIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (RoomSummaryWrapper item : items) {
                roomIds.add(item.getSummary().getRoomId());
            }

            return roomIds;
        }
    }

    public final void setListener(@NotNull RoomSelectAdapter.RoomSelectionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NotNull RoomSelectViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        holder.bind(session, store, items.get(position), selectable);
    }

    @Override
    public void onRoomClick(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");

        if (listener != null) listener.onRoomSelected(roomId);
    }

    public final void setRooms(@Nullable List<RoomSummaryWrapper> summaries) {
        items.clear();
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list do not affect it. The wrappers themselves are shared, so selection flags changed
        // here are visible to the caller. A null argument simply clears all rows.
        if (summaries != null) items.addAll(summaries);

        notifyDataSetChanged();
    }

    public final void selectAll() {
        // An empty list skips the refresh.
        if (!items.isEmpty()) {
            for (RoomSummaryWrapper item : items) {
                item.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean canCheck(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");

        // Checkability is delegated entirely to the listener's isRoomSelected.
        if (listener != null) return listener.isRoomSelected(roomId);
        return false;
    }

    public final void deselectAll() {
        if (!items.isEmpty()) {
            for (RoomSummaryWrapper item : items) {
                item.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onRoomUnchecked(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");

        if (listener != null) listener.onRoomDeselected(roomId);
    }

    public final void deselectRoom(@NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");

        int index = 0;
        // index tracks the adapter position, so only the first wrapper with a matching room id is
        // cleared and redrawn; an id that is not present changes nothing.
        for (RoomSummaryWrapper summaryWrapper : items) {
            if (Intrinsics.areEqual(summaryWrapper.getSummary().getRoomId(), roomId)) {
                summaryWrapper.setSelected(false);
                notifyItemChanged(index);
                break;
            }
            index++;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @NotNull
    public RoomSelectViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        // Inflated against parent for layout params but not attached, as RecyclerView attaches
        // rows itself.
        View view = inflater.inflate(R.layout.item_contacts, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        RoomSelectViewHolder holder = new RoomSelectViewHolder(view);
        // Every holder reports back to this adapter, which then relays to the listener.
        holder.setCallback(this);
        return holder;
    }

    public interface RoomSelectionListener {
        void onRoomSelected(@NotNull String roomId);

        boolean isRoomSelected(@NotNull String roomId);

        void onRoomDeselected(@NotNull String roomId);
    }
}

/*
 * Feeds a RecyclerView with a list of room summaries, inflating one row per summary and handing
 * each row's holder the summary plus the data store of the current session. The store is read once
 * in the constructor, so the adapter must be built while a session is active and keeps using that
 * store afterwards. setRooms replaces the whole list and refreshes every row, and the list starts
 * empty.
 */
package com.syvonix.finochat.netdisk.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class RoomAdapter extends RecyclerView.Adapter<RoomViewHolder> {

    private final LayoutInflater inflater;
    private final IMXStore store;
    /**
     * Never null: it starts as an empty list and setRooms swaps in an empty list for null, so
     * getItemCount and onBindViewHolder need no null check.
     */
    private List<? extends RoomSummary> rooms;

    public RoomAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");

        rooms = CollectionsKt.emptyList();

        inflater = LayoutInflater.from(context);

        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = sessionManager.getCurrentSession();
        // With no current session, construction fails with a NullPointerException rather than
        // leaving the store unset.
        if (currentSession == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        MXDataHandler dataHandler = currentSession.getDataHandler();
        Intrinsics.checkExpressionValueIsNotNull(dataHandler, "currentSession!!.dataHandler");
        store = dataHandler.getStore();
    }

    @Override
    public void onBindViewHolder(@NotNull RoomViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        RoomSummary summary = rooms.get(position);
        IMXStore roomStore = store;
        Intrinsics.checkExpressionValueIsNotNull(roomStore, "mStore");
        // Binds by position, so position must be below rooms.size(); RecyclerView only asks for
        // positions under getItemCount.
        holder.bind(summary, roomStore);
    }

    public final void setRooms(@Nullable List<? extends RoomSummary> rooms) {
        List newRooms = rooms;
        if (rooms == null) {
            newRooms = CollectionsKt.emptyList();
        }

        this.rooms = newRooms;
        // A full refresh with no item diff, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    @NotNull
    public RoomViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.finocontacts_item_forward_room_info_preview, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");

        return new RoomViewHolder(view);
    }

}

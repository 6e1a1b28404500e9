/*
 * Shows recent rooms in a RecyclerView using the same row layout as the contacts list, but binds
 * through RecentRoomHolder, so a tap opens the room. setSummaries supplies the list, and every
 * bind passes one summary plus the store taken from the current session when the adapter was
 * constructed.
 */
package com.syvonix.finochat.finocontacts.recent.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RecentRoomAdapter extends RecyclerView.Adapter<RecentRoomHolder> {

    private final LayoutInflater inflater;
    /**
     * Null until a non-empty list is set; getItemCount turns null into zero rows.
     */
    private List<? extends RoomSummary> summaries;
    private final IMXStore store;

    public RecentRoomAdapter(@NotNull Context context) {
        inflater = LayoutInflater.from(context);
        // Read once here, so the adapter keeps this store even if the current session changes
        // later; a missing session makes construction throw.
        store = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore();
    }

    @Override
    public void onBindViewHolder(@NotNull RecentRoomHolder recentRoomHolder, int i) {
        // Only called for positions below getItemCount, which is zero unless summaries is
        // non-null.
        recentRoomHolder.bind(summaries.get(i), store);
    }

    public final void setSummaries(@Nullable List<? extends RoomSummary> summaries) {
        // Null or empty input leaves the old list and rows untouched and skips
        // notifyDataSetChanged.
        if (summaries != null && !summaries.isEmpty()) {
            this.summaries = summaries;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return summaries != null ? summaries.size() : 0;
    }

    @NotNull
    @Override
    public RecentRoomHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.finocontacts_item_recent_contacts, parent, false);
        return new RecentRoomHolder(rootView);
    }
}

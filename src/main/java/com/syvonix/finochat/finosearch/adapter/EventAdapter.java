/*
 * Shows search results as a RecyclerView list of text rows. Each incoming Event is wrapped in an
 * EventLite built with the adapter's Context. The events list is the only backing state. clear and
 * addEvents change it and notify exact ranges, while setEvents replaces it wholesale and refreshes
 * everything. Every row inflates the same layout, and its holder binds the EventLite at that
 * position.
 */
package com.syvonix.finochat.finosearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.adapter.holder.EventHolder;
import com.syvonix.finochat.finosearch.model.EventLite;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;

public final class EventAdapter extends RecyclerView.Adapter<EventHolder> {

    @NotNull
    private final Context context;
    private final LayoutInflater inflater;

    private final ArrayList<EventLite> events;

    public EventAdapter(@NotNull Context context) {
        this.context = context;
        this.events = new ArrayList<>();
        this.inflater = LayoutInflater.from(this.context);
    }


    @NotNull
    @Override
    public EventHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.finosearch_item_search_result_text, parent, false);
        return new EventHolder(v);
    }

    @Override
    public void onBindViewHolder(@NotNull EventHolder holder, int position) {
        holder.bind(events.get(position));
    }

    public final void clear() {
        // The size is read before clearing, because reading it afterwards would report a removal
        // of zero items; five rows give notifyItemRangeRemoved(0, 5).
        int count = events.size();
        this.events.clear();
        this.notifyItemRangeRemoved(0, count);
    }

    public final void addEvents(@NotNull List<? extends Event> results, @NotNull String key) {
        // New rows go after the current ones: with 3 rows and 2 results, positions 3 and 4 are
        // reported as inserted.
        int start = events.size();
        for (Event event : results) {
            events.add(new EventLite(event, this.context));
        }

        this.notifyItemRangeInserted(start, results.size());
    }

    public final void setEvents(@NotNull List<? extends Event> results, @NotNull String key) {
        // Old rows are dropped and rebuilt from the results, so a full refresh is the only
        // notification that fits.
        this.events.clear();

        for (Event event : results) {
            events.add(new EventLite(event, this.context));
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

}
